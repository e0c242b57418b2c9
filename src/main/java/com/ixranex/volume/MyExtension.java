/*
 * Creates the extension context and keeps it in a static field, so `AirCommand` can dispatch
 * status events through it without holding a reference.
 */
package com.ixranex.volume;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension {

	//The extension's context instance
	public static FREContext AS3_CONTEXT;
	
	@Override
	public FREContext createContext(String contextType) {
		AS3_CONTEXT = new MyContext();
		return AS3_CONTEXT;
	}

	@Override
	public void dispose() {
		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}

	@Override
	public void initialize() {
		
	}

}
