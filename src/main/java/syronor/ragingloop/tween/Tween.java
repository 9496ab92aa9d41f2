/*
 * Groups motions so they advance together: each frame runs every child's step, dropping children
 * whose sprite is gone, then its own step. Children are added with a back-link to this group.
 */
package syronor.ragingloop.tween;

import java.util.concurrent.CopyOnWriteArraySet;

import syronor.ragingloop.Sprite;

public class Tween extends Motion {

  /**
   * A copy-on-write set lets the loops remove members while iterating over a snapshot; adding the
   * same motion twice keeps one entry.
   */
  CopyOnWriteArraySet<Motion> motions = new CopyOnWriteArraySet<Motion>();
  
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
    for(Motion motion :motions){
      if(motion.getSpr() == null){
        motions.remove(motion);
        continue;
      }
      motion.internalFrame();
    }
    super.internalFrame();
  }
  
  public void clear(Sprite spr){
    for(Motion motion :motions){
      if(motion.getSpr() == spr){
        motions.remove(motion);
      }
    }
  }
  
  public void clearAll(){
    motions.clear();
  }
  
  public void add(Motion tween){
    tween.parent = this;
    motions.add(tween);
  }
  
  public void remove(Motion tween){
    motions.remove(tween);
  }
  
  public CopyOnWriteArraySet<Motion> getMotions(){
    return motions;
  }
  
  
}
