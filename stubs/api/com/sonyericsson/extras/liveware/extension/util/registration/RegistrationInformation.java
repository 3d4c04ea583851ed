/*
 * Stand-in for the registration information of Sony's SmartExtension utilities: what an
 * extension tells a host app that asks it to register.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public abstract class RegistrationInformation {

    /** The name the host shows for the extension. */
    public abstract String getExtensionName();

    /** Whether the extension has a control for this watch display. */
    public abstract boolean isDisplaySupported(DisplayInfo display);
}
