/*
 * Holds a map from string keys to controller tasks; nothing in the class fills it.
 */
package syronor.ragingloop;

import java.util.HashMap;

public class KeyConfigManager {

	HashMap<String,ViewController.SimpleTask> actionMap = new HashMap<String,ViewController.SimpleTask>(); 
}
