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
                new Class<?>[] {GL10.class, GL11.class, GL11ExtensionPack.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGenTextures":
                        case "glGenFramebuffersOES":
                        case "glGenRenderbuffersOES":
                            // Names are filled only for the int[] overloads; the IntBuffer ones
                            // leave the buffer as it was, unlike GL.
                            if (args.length == 3 && args[1] instanceof int[]) {
                                for (int i = 0; i < (int) args[0]; i++) {
                                    ((int[]) args[1])[(int) args[2] + i] = names.incrementAndGet();
                                }
                            }
                            return null;
                        case "glGetIntegerv":
                            // Only the max texture size is written; other queries leave the array
                            // untouched, unlike GL.
                            if ((int) args[0] == GL10.GL_MAX_TEXTURE_SIZE && args[1] instanceof int[]) {
                                ((int[]) args[1])[(int) args[2]] = 4096;
                            }
                            return null;
                        case "glCheckFramebufferStatusOES":
                            return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "FakeGL";
                        default:
                            break;
                    }
                    Class<?> returnType = method.getReturnType();
                    if (returnType == int.class) return 0;
                    if (returnType == boolean.class) return false;
                    if (returnType == float.class) return 0f;
                    return null;
                });
    }
}
