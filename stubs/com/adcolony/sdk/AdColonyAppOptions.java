/*
 * An unset required flag reads as false and an unset consent string as null.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AdColony SDK's AdColonyAppOptions: privacy settings per framework.
 */
public class AdColonyAppOptions {
    private final Map<String, Boolean> frameworkRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consentStrings.put(framework, consentString);
        return this;
    }

    public boolean getPrivacyFrameworkRequired(String framework) {
        return frameworkRequired.getOrDefault(framework, false);
    }

    public String getPrivacyConsentString(String framework) {
        return consentStrings.get(framework);
    }
}
