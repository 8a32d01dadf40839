/*
 * Declares a sink that takes ByteBuffers and allocates buffers of a requested capacity.
 */
package app.channel;

import java.nio.ByteBuffer;

public interface ByteBufferPipe {
    void write(ByteBuffer buffer);

    ByteBuffer allocate(int capacity);
}
