/*
 * Host stand-in: the start command. Runs the program in Robolectric from its launcher and
 * follows the input steps given in -Dsteps (separated by ';'), printing the screen after each:
 *   frames N | tap X Y | fling X0 Y0 X1 Y1 | key NAME | button positive|negative|neutral | title | restart
 *   | away (leaves the program with the home key, prints the screen, and comes back)
 * Not a test: run it with  mvn -q test -Dtest=StartRunner -Dsteps="button positive; title; tap 270 530; frames 40"
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void run() {
        Game g = Game.start();
        System.out.println("== start\n" + g.describe());
        for (String step : System.getProperty("steps", "frames 30").split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "frames": g.frames(Integer.parseInt(w[1])); break;
                case "tap": g.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "fling": g.fling(Float.parseFloat(w[1]), Float.parseFloat(w[2]),
                        Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
                case "key": g.key(w[1]); break;
                case "button": g.button(w[1]); break;
                case "title": g.title(); break;
                case "restart": g = g.restart(); break;
                case "away":
                    g.leave();
                    System.out.println("== away (left)\n" + g.describe());
                    g.comeBack();
                    break;
                case "": continue;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            g.frames(1);
            System.out.println("== " + step.trim() + "\n" + g.describe());
        }
    }
}
