/*
 * Record for one shop upgrade: display texts, image name, purchase and equip flags, and cost. The
 * constructor always sets empty to false, so true can only come from a later direct assignment.
 */
package com.velteno.fastfood;

public class UpgradeItem {

    public UpgradeItem(String name, String description, String image, boolean is_purchased, boolean is_equipped, int cost) {
        upgrade_name = name;
        upgrade_description = description;
        upgrade_image = image;
        this.is_purchased = is_purchased;
        this.is_equipped = is_equipped;
        upgrade_cost = cost;
        empty = false;
    }
    
    String upgrade_name;
    String upgrade_description;
    String upgrade_image;
    boolean is_purchased;
    boolean is_equipped;
    int upgrade_cost;
    boolean empty;
}
