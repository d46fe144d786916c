package cc.tornedex.app;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test host fix, named in robolectric.properties: AppCompat's TintResources is made without a class
 * loader, so Resources falls back to the JVM's, which on the test classpath holds the plain
 * android-all jar, and drawables inflated by class name (the framework's progress spinners) come
 * from the wrong copy of the framework. Every DrawableInflater loads them from Robolectric's
 * sandbox instead, as a device loads them from its boot class path.
 */
@Implements(DrawableInflater.class)
public class SandboxDrawableInflater {
    @RealObject
    private DrawableInflater inflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        Shadow.invokeConstructor(DrawableInflater.class, inflater,
                ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
