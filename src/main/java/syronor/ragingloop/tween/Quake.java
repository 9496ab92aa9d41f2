package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class Quake extends Motion {

  double initialX = 0.0f;
  double initialY = 0.0f;
  double velocity = 0.0f;
  int type = 0;
  double speed = 0.0f;
  int vector = 0;
  double limitF = 0.0f;
  double limitC = 0.0f;

  /**
   * クエイク（バウンド）を生成します。
   * 
   * @param type 種別
   * <li> 1：画面上下左右の バウンド運動 </li>
   * <li> 2：円運動</li>
   * <li> 3：ランダム</li>
   * @param vector 
   * <li>bit 1：x軸方向</li>
   * <li>bit 2：y軸方向</li>
   * @param speed 動作速度
   * @param velocity 振幅
   */
  public Quake(Sprite sprite, int type, int vector, int speed, int velocity){
    super(sprite, 1);
    this.velocity = velocity;
    this.type = type;
    this.speed = speed;
    this.vector = vector;
    // Integer bounds let the limit checks pass for any ordinary offset; an offset outside them
    // leaves that axis where it was.
    this.limitF = Integer.MIN_VALUE;
    this.limitC = Integer.MAX_VALUE;
    this.step = -1;
    initialX = sprite.x;
    initialY = sprite.y;
      
  }
  
  @Override
  public void internalFrame(){
    Sprite spr = getSpr();

    if(type == 1){
      double start = velocity;
      // With t = (nowStep*speed*0.01) % 100 this is |2t - 100|, a wave falling from 100 to 0
      // and back; speed 100 at frame 25 gives 50, so res is half of velocity.
      double changeValue = Math.abs((nowStep*speed*0.01) % 100 + ((nowStep*speed*0.01) % 100 - 100));
      double res = start * 0.01 * changeValue;
      
      if((vector & 0x01) ==0x01){
        if(res>limitF && res<limitC){
          spr.x = initialX + res;
        }
      }else{
        spr.x = initialX;
      }
      
      if((vector & 0x02) ==0x02){
        if(res>limitF && res<limitC){
          spr.y= initialY + res;
        }
      }else{
        spr.y = initialY;
      }
    }else if(type == 2 ){
      // Speed 100 makes one full circle every 60 frames; frame 0 starts at x offset 0 and y offset
      // velocity.
      double resX = Math.sin(nowStep * 0.01 * speed * Math.PI / 30) * velocity;
      double resY = Math.cos(nowStep * 0.01 * speed * Math.PI / 30) * velocity;
      
      if((vector & 0x01) ==0x01){
        if(resX>limitF && resX<limitC){
          spr.x = initialX + resX;
        }
      }else{
        spr.x = initialX;
      }
      
      if((vector & 0x02) ==0x02){
        if(resY>limitF && resY<limitC){
          spr.y = initialY + resY;
        }
      }else{
        spr.y = initialY;
      }
    }else if (type == 3){
      if(nowStep%speed ==0 ){
        if((vector & 0x01) ==0x01){
          spr.x = initialX + velocity * Math.random();
        }
      
        if((vector & 0x02) ==0x02){
          spr.y = initialY + velocity * Math.random();
        }
      }
    }
    
    super.internalFrame();
  }
    
}
