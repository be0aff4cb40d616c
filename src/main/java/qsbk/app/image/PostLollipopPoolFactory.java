package qsbk.app.image;

import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;

/**
 * Pools for the pipeline. Encoded bytes live in Java-heap buffers (no native memory chunks),
 * which the platform decoder of Android 5 and later reads directly.
 */
public class PostLollipopPoolFactory {

    private static PoolFactory sPoolFactory;

    public static synchronized PoolFactory getPoolFactory() {
        if (sPoolFactory == null) {
            sPoolFactory = new PoolFactory(PoolConfig.newBuilder().build()) {
                @Override
                public PooledByteBufferFactory getPooledByteBufferFactory(int memoryChunkType) {
                    return super.getPooledByteBufferFactory(MemoryChunkType.BUFFER_MEMORY);
                }
            };
        }
        return sPoolFactory;
    }
}
