package com.braneria.sdk.core.cta;

import java.util.HashMap;

/**
 * The name to value pairs of a call-to-action's properties.
 */
public class PropertiesMap extends HashMap<String, String> {
}
