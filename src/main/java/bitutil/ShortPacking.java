package bitutil;

import shorts.ShortValue;

public abstract class ShortPacking {

  /**
   * Creates an int value from two short values.
   *
   * @param msb short value representing the MSB 16 bits
   * @param lsb short value representing the LSB 16 bits
   */
  public static int packShorts(short msb, short lsb) {
    int msbInt = (msb & 0xFFFF) << 16;
    int lsbInt = lsb & 0xFFFF;
    int result = msbInt | lsbInt;
    return toInt(result);
  }

  /**
   * Returns the given int value unchanged.
   *
   * @param value the int value
   * @return the same value
   */
  public static int toInt(int value) {
    return value;
  }

  /**
   * Extracts the MSB 16 bits (16-31) as a short from the given int value.
   *
   * @param value the int value to extract the MSB short from
   * @return the MSB 16 bits as a short
   */
  public static final short highShort(int value) {
    return extractHighShort(value);
  }

  /**
   * Extracts the LSB 16 bits (0-15) as a short from the given int value.
   *
   * @param value the int value to extract the LSB short from
   * @return the LSB 16 bits as a short
   */
  public static final short lowShort(int value) {
    return extractLowShort(value);
  }

  /**
   * Extracts the MSB 16 bits (16-31) as a short from the given int value.
   *
   * @param value the int value to extract the MSB short from
   * @return the MSB 16 bits as a short
   */
  public static final short extractHighShort(int value) {
    return ShortValue.of((short) (value >>> 16));
  }

  /**
   * Extracts the LSB 16 bits (0-15) as a short from the given int value.
   *
   * @param value the int value to extract the LSB short from
   * @return the LSB 16 bits as a short
   */
  public static final short extractLowShort(int value) {
    return ShortValue.of((short) (value & 0xFFFF));
  }
}
