package syronor.ragingloop.tween;

import java.util.concurrent.CopyOnWriteArraySet;

import syronor.ragingloop.Sprite;

public class Tween extends Motion {

  /**
   * The copy-on-write set lets motions be removed while it is being iterated, and ignores a motion
   * added twice.
   */
  CopyOnWriteArraySet<Motion> quakeArray = new CopyOnWriteArraySet<Motion>();
  
  public Tween(){
    super();
  }
  
  public Tween(Motion... motions){
    super();
    for (Motion motion : motions) {
      add(motion);
    }
  }
  
  @Override
  public void internalFrame(){
    for(Motion motion :quakeArray){
      // Children whose sprite is gone are dropped instead of advanced.
      if(motion.getSpr() == null){
        quakeArray.remove(motion);
        continue;
      }
      motion.internalFrame();
    }
    super.internalFrame();
  }
  
  public void clear(Sprite spr){
    for(Motion motion :quakeArray){
      if(motion.getSpr() == spr){
        quakeArray.remove(motion);
      }
    }
  }
  
  public void clearAll(){
    quakeArray.clear();
  }
  
  public void add(Motion tween){
    tween.parent = this;
    quakeArray.add(tween);
  }
  
  public void remove(Motion tween){
    quakeArray.remove(tween);
  }
  
  public CopyOnWriteArraySet<Motion> getQuakeArray(){
    return quakeArray;
  }
  
  
}
