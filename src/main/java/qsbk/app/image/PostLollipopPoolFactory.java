package qsbk.app.image;

import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;

public class PostLollipopPoolFactory {

    private static PoolFactory sPoolFactory;

    public static synchronized PoolFactory getPoolFactory() {
        if (sPoolFactory == null) {
            sPoolFactory = new PoolFactory(PoolConfig.newBuilder().build());
        }
        return sPoolFactory;
    }
}
