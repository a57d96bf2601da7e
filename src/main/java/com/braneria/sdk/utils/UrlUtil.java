/*
 * Pulls key:value properties out of a string that ends in ":{...}", with entries separated by '|'.
 */
package com.braneria.sdk.utils;

import com.braneria.sdk.core.cta.PropertiesMap;

public class UrlUtil {
  public static PropertiesMap parseProperties(String urlToParse) {
    PropertiesMap propsMap = new PropertiesMap();
    if(urlToParse.matches(".*:\\{(.*)\\}")) {
      urlToParse = urlToParse.substring(urlToParse.indexOf("{")+1, urlToParse.indexOf("}"));
      String[] propsStr = urlToParse.split("\\|");
      for (String prop : propsStr) {
        // Everything after the first colon is joined back as the value, so "x:{a:1|t:10:30}"
        // yields a="1" and t="10:30"; an entry without a colon is skipped.
        String[] propPair = prop.trim().split(":");
        String propertyName = propPair[0];
        if (propPair.length > 2) {
          String formatedValue = "";
          for (int y=1; y < propPair.length-1; y++) {
            formatedValue += propPair[y] + ":";
          }
          formatedValue += propPair[propPair.length-1];
          propPair[1] = formatedValue;
        }
        if (propPair.length >= 2) {
          propsMap.put(propertyName, propPair[1].trim());
        }
      }
    }
    return propsMap;
  }

  private UrlUtil() { }
}
