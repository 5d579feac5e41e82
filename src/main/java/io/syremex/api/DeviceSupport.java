package io.syremex.api;

/**
 * Query of the device kinds available. Each method answers separately, so code should check the
 * relevant flag before using that input.
 */
public interface DeviceSupport {

  /**
   * Is accelerometer supported on device?
   * */
  boolean accelerometer();

  /**
   * Is gyroscope supported on device?
   * */
  boolean gyroscope();

  /**
   * Is joystick supported on device?
   * */
  boolean joystick();

  /**
   * Is keyboard supported on device?
   * */
  boolean keyboard();

  /**
   * Is mouse supported on device?
   * */
  boolean mouse();

  /**
   * Is tactile supported on device?
   * */
  boolean tactile();

  /**
   * Is vibrator supported on device?
   * */
  boolean vibrator();
}
