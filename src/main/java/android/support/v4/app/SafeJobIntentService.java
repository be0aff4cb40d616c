package android.support.v4.app;

/**
 * A JobIntentService whose dequeue ignores the SecurityException some systems throw when a job's
 * work item was already completed.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
