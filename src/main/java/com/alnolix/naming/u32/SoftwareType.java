package com.alnolix.naming.u32;

/**
 * Kinds of software a package installs on a terminal.
 */
public enum SoftwareType
{
    /**
     * Application.getApplicationType returns only the first three kinds.
     */
    USER_APPLICATION,
    SYSTEM_APPLICATION,
    SYSTEM_BUSINESS_APPLICATION,
    PERIPHERAL,
    SHARED_LIBRARY,
    PLATFORM_EXTRA
}
