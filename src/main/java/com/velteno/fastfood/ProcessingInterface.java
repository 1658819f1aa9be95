/*
 * Single-method callback contract: an implementer supplies the work that process() performs.
 */
package com.velteno.fastfood;

public interface ProcessingInterface {
    public void process();
}
