/*
 * Holds one controller's input state as a 32-slot float array indexed by the v* constants. Digital
 * buttons are stored as 1 or 0, and analog axes as raw floats in the same array. A slot therefore
 * counts as pressed whenever its value is above zero. Input writes these slots from platform
 * events and reads them back.
 */
package com.briderex.sys;

public class Gamepad {
	
	/**
	 * Indices 0-16 are buttons, 17-24 stick directions and 25-28 analog axes, all into the 32-slot
	 * m_Inputs, leaving 29-31 spare.
	 */
	static final int vBUTTON_Triangle =0;
	static final int vBUTTON_Circle =1;
	static final int vBUTTON_X =2;
	static final int vBUTTON_Square =3;
	static final int vBUTTON_L1 =4;
	static final int vBUTTON_R1 =5;
	static final int vBUTTON_L2 =6;
	static final int vBUTTON_R2 =7;
	static final int vBUTTON_Start=8;
	static final int vBUTTON_Select =9;
	static final int vBUTTON_L3 =10;
	static final int vBUTTON_R3 =11;
	static final int vBUTTON_Left =12;
	static final int vBUTTON_Right =13;
	static final int vBUTTON_Up =14;
	static final int vBUTTON_Down =15;
	static final int vBUTTON_System =16;


	static final int vLEFTSTICK_Left =17;
	static final int vLEFTSTICK_Right =18;
	static final int vLEFTSTICK_Up =19;
	static final int vLEFTSTICK_Down =20;

	static final int vRIGHTSTICK_Left =21;
	static final int vRIGHTSTICK_Right =22;
	static final int vRIGHTSTICK_Up =23;
	static final int vRIGHTSTICK_Down=24;

	
	static final int vLEFT_X =25;
	static final int vLEFT_Y =26;
	static final int vRIGHT_X =27;
	static final int vRIGHT_Y =28;
	
	static final float DEAD_ZONE = 0.0f;

	
	/**
	 * Any index passed to the accessors must be in 0..31, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	float m_Inputs[] = new float[32];
	
	Gamepad()
	{
		for(int i=0 ; i<32 ; i++)
		{
			m_Inputs[i] = 0;
		}
	}
	
	
	public boolean isButtonPressed(int _hButton) {
		// Also applies to axis slots: an axis at 0.3 reads as pressed, and one at -0.3 reads as
		// not pressed.
		return (m_Inputs[_hButton]>0);
	}
	
	public void setButtonMake(int _hButton)
	{
		m_Inputs[_hButton] = 1.0f;
	}
	
	public void setButtonBreak(int _hButton)
	{
		m_Inputs[_hButton] = 0.0f;
	}
	


	public float getAnalogValue(int _hButton) {
		return m_Inputs[_hButton];
	}

	public void setAnalogValue(int _hButton, float _fValue) {
		m_Inputs[_hButton] = _fValue;
	}
	
}
