/*
 * Stand-in for Cocos2d-x's Java activity (the engine is not rebuilt here): an Activity whose onCreate
 * shows the view that onCreateView() gives, and keeps the context that getContext() hands out.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// This stub shows the view bare with no renderer, while the real activity sets a
		// Cocos2dxRenderer on it.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
