/*
 * Keeps the game's flag state in one lazily created instance, reached only through static methods.
 * It holds boolean flags in separate global, local and item maps, integer values by id, the read
 * line indices for each label and a progress value for each label. Missing entries read as false
 * or 0. clearLocal empties only the local and item flags, while clear resets every map.
 */
package syronor.ragingloop.object;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import syronor.ragingloop.model.ChartSelectModel;

public class FlagManager {

	private static FlagManager instance;
	
	public enum FlagType{
		GLOBAL,LOCAL,ITEM,NUMBER
	}
	
	HashMap<Integer,Boolean> localFlag;
	HashMap<Integer,Boolean> globalFlag;
	HashMap<Integer,Boolean> itemFlag;
	HashMap<Integer,Integer> numberFlag;
	
	ConcurrentHashMap<String,ConcurrentHashMap<Integer, Boolean>> readChapter;
	ConcurrentHashMap<String,Integer> readLabel;
	
	private FlagManager(){
		localFlag = new HashMap<Integer,Boolean>();
		globalFlag = new HashMap<Integer,Boolean>();
		itemFlag = new HashMap<Integer,Boolean>();
		numberFlag=new HashMap<Integer,Integer>();
		readChapter = new ConcurrentHashMap<String,ConcurrentHashMap<Integer, Boolean>>();
		readLabel = new ConcurrentHashMap<String,Integer>();
	}
	
	/**
	 * Created on the first call and returned on every later one.
	 */
	public static FlagManager getInstance(){
		if(instance!=null){
			return instance;
		}
		
		return instance = new FlagManager();
	}

	public static void clearLocal() {
		getInstance().localFlag.clear();
		getInstance().itemFlag.clear();
	}
	
	public static void clear() {
		getInstance().localFlag.clear();
		getInstance().globalFlag.clear();
		getInstance().itemFlag.clear();
		getInstance().numberFlag.clear();
		getInstance().readChapter.clear();
		getInstance().readLabel.clear();
	}
	
	/**
	 * Absent ids and the NUMBER type read as false; integer values are read through getNumber
	 * instead.
	 */
	public static boolean get(FlagType type,Integer id) {

		switch(type){
		case GLOBAL :
			if(getInstance().globalFlag.containsKey(id)) {
				return getInstance().globalFlag.get(id);
			}
			
			return false;
		case LOCAL :
			if(getInstance().localFlag.containsKey(id)) {
				return getInstance().localFlag.get(id);
			}
			
			return false;
		case ITEM :
			if(getInstance().itemFlag.containsKey(id)) {
				return getInstance().itemFlag.get(id);
			}
			
			return false;
		default :
			return false;
		}

	}

	/**
	 * NUMBER stores nothing here; setNumber holds integer values.
	 */
	public static void set(FlagType type,int id,boolean b){

		switch(type){
		case GLOBAL :
			getInstance().globalFlag.put(id,b);
			break;
		case LOCAL :
			getInstance().localFlag.put(id,b);
			break;
		case ITEM :
			getInstance().itemFlag.put(id,b);
		case NUMBER:
			break;
		}

	}

	/**
	 * Marks one line index as read under a label, creating that label's inner map on first use.
	 */
	public static void read(String label,int index) {
		FlagManager f = getInstance();

		if(!f.readChapter.containsKey(label)) {
			f.readChapter.put(label, new ConcurrentHashMap<Integer,Boolean>());
		}

		f.readChapter.get(label).put(index,true);

	}

	/**
	 * Also creates an empty inner map for an unseen label. The result is true only for an index
	 * that was passed to read.
	 */
	public static boolean hasRead(String label,int index) {
		FlagManager f = getInstance();
		if(!f.readChapter.containsKey(label)) {
			f.readChapter.put(label, new ConcurrentHashMap<Integer,Boolean>());
		}

		return f.readChapter.get(label).containsKey(index);
	}
	
	/**
	 * Ignores a null title. A title that is a key of ChartSelectModel.currentPoint is remembered
	 * as SaveData.lastLabelTitle. A stored 2 is never lowered to 1: putLabel("x",1) after a stored
	 * 2 keeps 2, while any other value overwrites.
	 */
	public static void putLabel(String title,Integer flag) {
		if(title==null) {return;}
		if(ChartSelectModel.currentPoint.keySet().contains(title)) {
			SaveData.lastLabelTitle=title;
		}
		
		if(getLabel(title)==2 && flag==1) {
			return;
		}
		
		getInstance().readLabel.put(title,flag);
	}
	
	/**
	 * Null, empty and unknown labels all give 0, which TitleModel.start treats as never reached.
	 */
	public static Integer getLabel(String label) {
		if(label==null||"".equals(label)) {return 0;}
		FlagManager f = getInstance();
		if(!f.readLabel.containsKey(label)) {
			return 0;
		}

		return f.readLabel.get(label);
	}
	
	public static boolean isSecretMode() {
		return get(FlagType.GLOBAL,1025);
	}
	
	public static int getNumber(int id) {
		if(!getInstance().numberFlag.containsKey(id)){
			return 0;
		}
		
		return getInstance().numberFlag.get(id);
	}
	
	/**
	 * Returns the previous value, or null if the id had none, as HashMap.put does.
	 */
	public static Integer setNumber(int id,int num) {
		return getInstance().numberFlag.put(id,num);
	}
	
}
