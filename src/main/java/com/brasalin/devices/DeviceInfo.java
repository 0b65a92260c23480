/*
 * Lists three device types and makes SKY_WORTH the default.
 */
package com.brasalin.devices;

public class DeviceInfo {
  public enum DevType {
      SKY_WORTH, IFASHION, CQYX
  }
  public static final DevType defaultDevType = DevType.SKY_WORTH;
}
