package com.welvodor.app.sendtocar;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Android lets an app targeting SDK 19 bind a service by an implicit intent, which
 * Robolectric 4.18.1 rejects whatever the targetSdk.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LenientShadowContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
