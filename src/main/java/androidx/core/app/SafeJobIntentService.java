package androidx.core.app;

/**
 * A JobIntentService whose work queue tolerates the job being stopped by the system: on Android O
 * and later, taking or completing a work item of a cancelled job throws, which would crash the
 * service's worker. Such an item is treated as the end of the queue or as already completed.
 * It sits in this package because dequeueWork and GenericWorkItem are package-private.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            GenericWorkItem item = super.dequeueWork();
            return item == null ? null : new SafeWorkItem(item);
        } catch (SecurityException | IllegalStateException e) {
            return null;
        }
    }

    private static final class SafeWorkItem implements GenericWorkItem {
        private final GenericWorkItem item;

        SafeWorkItem(GenericWorkItem item) {
            this.item = item;
        }

        @Override
        public android.content.Intent getIntent() {
            return item.getIntent();
        }

        @Override
        public void complete() {
            try {
                item.complete();
            } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
                // The job was already finished by the system.
            }
        }
    }
}
