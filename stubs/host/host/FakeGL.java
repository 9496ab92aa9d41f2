/*
 * Host stand-in: the device's OpenGL ES 1.x driver, which Robolectric does not have.
 * It hands out texture and framebuffer names, reports a large max texture size and a
 * complete framebuffer, and draws nothing (glReadPixels leaves the buffer as it is).
 */
package host;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class FakeGL {

    private FakeGL() {
    }

    public static GL10 create() {
        AtomicInteger names = new AtomicInteger();
        return (GL10) Proxy.newProxyInstance(FakeGL.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class, GL11ExtensionPack.class}, (proxy, m, a) -> {
                    switch (m.getName()) {
                        case "glGenTextures":
                        case "glGenFramebuffersOES":
                        case "glGenRenderbuffersOES":
                            if (a.length == 3 && a[1] instanceof int[]) {
                                for (int i = 0; i < (int) a[0]; i++) {
                                    ((int[]) a[1])[(int) a[2] + i] = names.incrementAndGet();
                                }
                            }
                            return null;
                        case "glGetIntegerv":
                            if ((int) a[0] == GL10.GL_MAX_TEXTURE_SIZE && a[1] instanceof int[]) {
                                ((int[]) a[1])[(int) a[2]] = 4096;
                            }
                            return null;
                        case "glCheckFramebufferStatusOES":
                            return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == a[0];
                        case "toString":
                            return "FakeGL";
                        default:
                            break;
                    }
                    Class<?> r = m.getReturnType();
                    if (r == int.class) return 0;
                    if (r == boolean.class) return false;
                    if (r == float.class) return 0f;
                    return null;
                });
    }
}
