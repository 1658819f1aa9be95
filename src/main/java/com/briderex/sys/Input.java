/*
 * A single process-wide instance holds four Gamepad slots and turns Android key and motion events
 * into button and axis values. Key events go through getButtonMapping to a Gamepad index, which is
 * then set or cleared. Motion events set the trigger buttons from a threshold and copy the stick
 * axes. Every event handler writes only to player 0, while the static readers isButtonDown and
 * getStickValue read any player from the same instance.
 */
package com.briderex.sys;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Input {

	/**
	 * Created eagerly when the class loads, so getInput and the static readers never see null.
	 */
	private static Input sInput = new Input();
	
	/**
	 * Player indices are 0..3, and any other index throws in the per-player methods.
	 */
	Gamepad[] m_Gamepads = new Gamepad[4];
	
	private Input()
	{

		for(int i=0 ; i<4 ; i++)
		{
			m_Gamepads[i] = new Gamepad();
		}
	}
	
	public static Input getInput()
	{
		return sInput;
	}
	
	public void setButtonMake(int _Player, int _button)
	{
		m_Gamepads[_Player].setButtonMake(_button);
	}

	public void setButtonBreak(int _Player, int _button)
	{
		m_Gamepads[_Player].setButtonBreak(_button);
	}
	
	public float getAnalogValue(int _Player, int _button) {
		return m_Gamepads[_Player].getAnalogValue(_button);
	}

	public void setAnalogValue(int _Player, int _button, float _fValue) {
		m_Gamepads[_Player].setAnalogValue(_button, _fValue);
	}
	
	/**
	 * Scans every attached device and returns true at the first one that reports D-pad input with
	 * a non-alphabetic keyboard, giving the same answer for any player argument.
	 */
	static boolean isPlayerUsingRemote(int _player)
	{
		boolean bHasJoystick = false;
		
		 int[] deviceIds = InputDevice.getDeviceIds();
		 for (int i = 0; i < deviceIds.length; i++)
		 {
			 InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
		     boolean isJoystick = (inputDevice.getSources() & InputDevice.SOURCE_DPAD) == 
		    		 InputDevice.SOURCE_DPAD && inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC;
		     
		     if(isJoystick)
		     {
		    	 return true;
		     }
		}
		
		return bHasJoystick;
	}
	
	private int getButtonMapping(int keyCode)
	{
		
		// -1 marks an unmapped key, and callers test jsb>=0 to tell mapped keys apart.
		int jsb = -1;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BUTTON_Y:jsb = Gamepad.vBUTTON_Triangle; break;
			case KeyEvent.KEYCODE_BUTTON_B:jsb = Gamepad.vBUTTON_Circle; break;
			case KeyEvent.KEYCODE_BUTTON_X:jsb = Gamepad.vBUTTON_Square; break;
			// Falls through, so the D-pad centre key and the A button both set the same vBUTTON_X
			// slot.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:jsb = Gamepad.vBUTTON_X; break;
			case KeyEvent.KEYCODE_DPAD_LEFT:jsb = Gamepad.vBUTTON_Left; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:jsb = Gamepad.vBUTTON_Right; break;
			case KeyEvent.KEYCODE_DPAD_UP:jsb = Gamepad.vBUTTON_Up; break;
			case KeyEvent.KEYCODE_DPAD_DOWN:jsb = Gamepad.vBUTTON_Down; break;
			case KeyEvent.KEYCODE_BUTTON_L1:jsb = Gamepad.vBUTTON_L1; break;
			case KeyEvent.KEYCODE_BUTTON_L2:jsb = Gamepad.vBUTTON_L2; break;
			case KeyEvent.KEYCODE_BUTTON_R1:jsb = Gamepad.vBUTTON_R1; break;
			case KeyEvent.KEYCODE_BUTTON_R2:jsb = Gamepad.vBUTTON_R2; break;
			
				
			default :	
		}
		
		return jsb;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled;
	    
	    // Returning false for unmapped keys lets the platform handle them itself.
	    int jsb = getButtonMapping(keyCode);
	    if(jsb>=0)
	    {
	    	m_Gamepads[0].setButtonMake(jsb);
	    	handled = true;
	    }
	    else
	    {
	    	handled = false;
	    }

	    return handled;
	}
	

	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled;
	    
	    int jsb = getButtonMapping(keyCode);
	    if(jsb>=0)
	    {
	    	m_Gamepads[0].setButtonBreak(jsb);
	    	handled = true;
	    }
	    else
	    {
	    	handled = false;
	    }

	    return handled;
	}
	
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		
		// Only move events change state, and every other action is ignored.
		if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			// Brake and gas axes run from 0 to 1, and only values above 0.05 count as held, so
			// 0.04 clears L2 while 0.06 sets it.
			float lt = event.getAxisValue(MotionEvent.AXIS_BRAKE);
			
			if (lt>0.05f) {
				m_Gamepads[0].setButtonMake(Gamepad.vBUTTON_L2);
			}
			else
			{
				m_Gamepads[0].setButtonBreak(Gamepad.vBUTTON_L2);
			}
			
			float rt = event.getAxisValue(MotionEvent.AXIS_GAS);
			
			if (rt>0.05f) {
				m_Gamepads[0].setButtonMake(Gamepad.vBUTTON_R2);
			}
			else
			{
				m_Gamepads[0].setButtonBreak(Gamepad.vBUTTON_R2);
			}
			
			// getX and getY return the X and Y axis values; Z and RZ are stored here as the right
			// stick.
			m_Gamepads[0].setAnalogValue(Gamepad.vLEFT_X,  event.getX());
			m_Gamepads[0].setAnalogValue(Gamepad.vLEFT_Y,  event.getY());
			
			m_Gamepads[0].setAnalogValue(Gamepad.vRIGHT_X,  event.getAxisValue(MotionEvent.AXIS_Z));
			m_Gamepads[0].setAnalogValue(Gamepad.vRIGHT_Y,  event.getAxisValue(MotionEvent.AXIS_RZ));
			
		    // Returns false even after updating state, so the event is still reported as
		    // unhandled.
		    return false;
		}
		else
		{
			return false;
		}
		
		
	}
	
	/**
	 * Static readers over the singleton, so game code needs no Input reference.
	 */
	public static boolean isButtonDown(int _Player, int _hButton) {
		return sInput.m_Gamepads[_Player].isButtonPressed(_hButton);
	}

	public static float getStickValue(int _Player, int _hStick) {
		return sInput.m_Gamepads[_Player].getAnalogValue(_hStick);
	}
	
}
