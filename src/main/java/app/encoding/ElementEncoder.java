/*
 * Declares the per-element write calls of a structured encoder, in the shape of
 * kotlinx.serialization's composite encoder. Every call names the structure's descriptor and the
 * element's index within it, then the value to write.
 */
package app.encoding;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.SerializationStrategy;

public interface ElementEncoder {
    void encodeBooleanElement(SerialDescriptor inputDesc, int index, boolean value);

    void encodeByteElement(SerialDescriptor inputDesc, int index, byte value);

    void encodeCharElement(SerialDescriptor inputDesc, int index, char value);

    void encodeDoubleElement(SerialDescriptor inputDesc, int index, double value);

    void encodeFloatElement(SerialDescriptor inputDesc, int index, float value);

    void encodeIntElement(SerialDescriptor inputDesc, int index, int value);

    void encodeLongElement(SerialDescriptor inputDesc, int index, long value);

    /**
     * The nullable variant accepts a null value for the element, where encodeSerializableElement
     * expects a non-null one.
     */
    void encodeNullableSerializableElement(SerialDescriptor inputDesc, int index, SerializationStrategy serializer, Object value);

    void encodeSerializableElement(SerialDescriptor inputDesc, int index, SerializationStrategy serializer, Object value);

    void encodeShortElement(SerialDescriptor inputDesc, int index, short value);

    void encodeStringElement(SerialDescriptor inputDesc, int index, String value);

    void endStructure(SerialDescriptor inputDesc);

    /**
     * Lets the implementation decide whether an element that still holds its default value is
     * written at all.
     */
    boolean shouldEncodeElementDefault(SerialDescriptor inputDesc, int index);
}
