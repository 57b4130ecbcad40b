// Stand-in for Fabric Loader's JUnit support: tests load through the transforming loader.
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * JUnit resolves test classes through the thread context class loader, so pointing it at the
 * transforming loader makes the tests, and every game class they touch, load with the mixins
 * applied and the mod started. Registered in META-INF/services.
 */
public final class JUnitLauncherSession implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(MixinLaunch.loader());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Loader start failed", e);
        }
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
