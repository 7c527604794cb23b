/*
 * Single-method callback handed a voice URL string to act on.
 */
package com.lorrilio.imp;

public interface ActionVoiceListener {

	void action(String voiceUrl);
	
}
