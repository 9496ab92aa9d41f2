/*
 * Turns a script string into one hidden text sprite per character and reveals them over time.
 * mes() resets all state, runs the % tags and ruby brackets, places characters on a grid of
 * fontSize by vspace, and records a reveal time for each character in waitArray. script() applies
 * the tags and builds Ruby objects whose small sprites sit above their base text. internalFrame()
 * advances time and sets visibility from waitArray and each Ruby's wait, while skip(), check() and
 * isSkipping() compare time with the last recorded wait.
 */
package syronor.ragingloop.object;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syronor.ragingloop.FontTexture;
import syronor.ragingloop.NLog;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.tween.Shake;
import syronor.ragingloop.tween.Tween;

//テキスト描画オブジェクト
public class Message extends Sprite{
	protected int fontSize = 29;
	public Message(int x, int y, Texture texture, int priority) {
		super(x, y, texture, priority);
	}

	int speed;//ウエイト速度
	private ArrayList<Sprite> messageSprite = new ArrayList<Sprite>();//メッセージを構成するテキストスプライトリスト
	/**
	 * Entry i is the wait in effect when character i was placed; character i+1 becomes visible
	 * once time reaches it.
	 */
	private ArrayList<Integer> waitArray = new ArrayList<Integer>();//Wait発動時間を格納する配列(添え字は文字の位置)
	private ArrayList<Ruby> rubyArray = new ArrayList<Ruby>();//ルビリスト
	public synchronized String mes(String mes){
		return mes(mes, false);
	}
	int time;//時間(毎フレーム加算されてウエイト時間を過ぎたら表示)
	int wait;//ウエイト加算用
	private boolean horror;//戦慄モード
	private int color = Color.WHITE;//文字フォント色
	boolean mesVib;//文字を揺らす・揺らさない
	private Tween vib = new Tween();//文字振動用トゥイーン
	private int messageLength = 0;//全体の長さ
	int mesY = 0;//テキスト表示分のY座標
	double mesX = 0;//テキスト表示分のX座標

	private int baseColor = Color.WHITE;//%coeで適用する基本色
	private boolean ruby = false;//ルビOn
	private boolean dot = false;//傍点On
	private int yomi = 0;//読み取り中の括弧 1:() 2:[] 3:{}
	private class Ruby{
		public Ruby(){
			text = "";
			yomi = "";
			fontSprite = new ArrayList<Sprite>();
		}
		protected String text;//親文字
		protected int startIndex;//最初の親文字の位置
		protected double startX;//描画開始座標
		protected double startY;//描画開始座標
		protected int endIndex;//最後の親文字の位置
		protected double endX;//描画終了座標
		protected double endY;//描画終了座標
		protected String yomi;

		protected ArrayList<Sprite> fontSprite;//ルビ分のテキストスプライト
		protected int wait;
	}
	private Ruby rubyObject;//作成中のルビ
	int autoWait;
	/**
	 * When skip is true the speed is never added, so all characters share one reveal time apart
	 * from %wt delays. Returns the drawn text without tags, with a newline per row; lastMes keeps
	 * the same text.
	 */
	public synchronized String mes(String mes, boolean skip){

		StringBuffer digest = new StringBuffer();//%タグを除去した文字列を格納
		speed = SaveData.messageSpeed;
		if(!isActive){
			NLog.d("Message", "メッセージが未初期化です");
		}
		for(Sprite s : messageSprite){
			s.remove();
		}
		time = 0;
		messageLength = 0;
		messageSprite.clear();
		waitArray.clear();
		horror = false;
		color = baseColor;
		mesVib = false;
		vib.clearAll();
		mesX = 0;
		mesY = 0;
		for(Ruby r : rubyArray){
			if(r.fontSprite != null){
				for(Sprite s : r.fontSprite){
					s.remove();
				}
			}
		}
		rubyArray.clear();
		rubyObject = null;
		ruby = false;
		wait = 0;

		//%dot()の処理
		Pattern p = Pattern.compile("(%dot\\()(.+?)(\\))");
		// Rewrites each %dot(text) as %dts text %dte, so the normal tag loop switches emphasis
		// dots on and off around that text; the lazy .+? stops at the first closing parenthesis.
		Matcher m = p.matcher(mes);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			m.appendReplacement(sb, "%dts$2%dte");
		}
		m.appendTail(sb);
		mes = sb.toString();

		mes = mes.replace("@s", "　");

		//改行でスプリット
		String mesCopy[] = mes.split("@n");
		// Each @n piece is one row; an open ruby is closed at the end of each row, so readings
		// never span rows.
		for(String s : mesCopy){
			for(int i = 0; i < s.length();){
				String sn = s.substring(i, i + 1);
				if(sn.equals("%")){//%タグを実行
					// A % uses four characters: the next two are the tag and the third is the
					// parameter, so "%co1" calls script("co", "1") and switches to red. Each %
					// needs three characters after it.
					script(s.substring(i + 1, i + 3), s.substring(i + 3, i + 4), messageLength, color);
					i+=4;//今の読み込み位置を更新
					continue;
				}
				//戦慄モード
				if(horror){
					// The six bracket characters are kept, so ruby markup still works in horror
					// mode.
					if(!sn.matches("\\(|\\)|\\{|\\}|\\[|\\]"))
						sn = "×";

				}
				// While a ruby is open, ( and [ start collecting a reading and { starts a dot
				// reading; each closing bracket returns to base text. Brackets are never drawn.
				if(ruby && sn.matches("\\(")){//ルビを開始
					yomi = 1;
					i++;
					continue;
				}else if(ruby && sn.matches("\\)")){//ルビを終了
					yomi = 0;
					i++;
					continue;
				}else if(ruby && sn.matches("\\{")){
					yomi = 3;
					i++;
					continue;
				}else if(ruby && sn.matches("\\}")){
					yomi = 0;
					i++;
					continue;
				}else if(ruby && sn.equals("[")){
					yomi = 2;
					i++;
					continue;
				}else if(ruby && sn.equals("]")){
					yomi = 0;
					i++;
					continue;
				}else if(yomi == 3 && SaveData.rubyMode){//傍点ルビ
					i++;
					continue;
				}
				//親文字を追加
				if(yomi == 0)
					digest.append(sn);
				//読みを追加
				if(yomi >= 1){
					rubyObject.yomi = rubyObject.yomi.concat(sn);
				}else{
					// In dot mode each marked character gets its own one-dot ruby. The previous
					// one is closed first, then a new one starts at this index, and the next
					// character or the row end closes it, so each span is one fontSize wide.
					if(dot){
						//前の傍点を確定
						if(ruby)
							script("rb", "e", messageLength + 1, color);
						//句読点・括弧以外に傍点を付ける
						if(!sn.matches("。|、|？|！|\\s|…|（|）|「|」|『|』")){
							script("rb", "s", messageLength, color);
							rubyObject.yomi = rubyObject.yomi.concat("・");
						}
					}
					Sprite n = Resource.textSprite(x + mesX, y + mesY * vspace, priority, sn, fontSize, color);
					if(n.getTexture() instanceof FontTexture){
						((FontTexture) n.getTexture()).getUsedPaint();
					}

					mesX += fontSize;
					n.setVisible(false);
					messageSprite.add(n);
					// Example with speed 3 and no tags: the entries are 0, 3, 6, and so on, so
					// characters 0 and 1 appear at time 0 and character 2 appears at time 3.
					waitArray.add(Integer.valueOf(wait));
					if(!skip)
						wait += speed;
					parent.add(n);
					if(mesVib)
						vib.add(new Shake(n));
					messageLength++;
				}
				i++;
			}
			//行末でルビを確定
			if(ruby)
				script("rb", "e", messageLength, color);
			//改行
			mesY++;
			mesX = 0;
			digest.append("\n");
		}
		lastMes = digest.toString();
		return digest.toString();
	}
	public String lastMes = "";
	public synchronized String digest(String mes){


		StringBuffer digest = new StringBuffer();//%タグを除去した文字列を格納
		String mesCopy[] = mes.split("@n");
		for(String s : mesCopy){
			s = s.replaceAll("%...", "");
			digest.append(s);
			digest.append("\n");
		}
		digest.append("\n");
		return digest.toString();
	}
	private void script(String tag, String param, int mesIndex, int color){
		if(tag.equals("ho") && FlagManager.get(FlagManager.FlagType.GLOBAL, 70)){//戦慄ON/OFF
			if(param.equals("s"))
				horror = true;
			else if(param.equals("e"))
				horror = false;
		}else if(tag.equals("co")){//文字色の変更
			if(param.equals("0"))//白
				this.color = Color.WHITE;
			else if(param.equals("1"))//赤
				this.color = Color.RED;
			else if(param.equals("e"))//baseColorを適応する
				this.color = baseColor;

		}else if(tag.equals("wt")){//ウエイト時間を指定
			try{
				int num = Integer.parseInt(param);
				int index = waitArray.size() - 1;
				// %wtN adds N*30 to the last character's entry and to the running wait, so "%wt2"
				// holds back the rest of the text 60 more frames. A character must come before the
				// tag in the same call.
				waitArray.set(index, Integer.valueOf(waitArray.get(index) + num * 30));//直前の文字のWaitに指定時間を加算
				wait += num * 30;
			}catch(NumberFormatException e){
				NLog.e("Togabito:Message", "WTタグの解釈失敗");
			}
		}else if(tag.equals("sp")){//ウエイト速度を指定
			if(param.equals("e"))
				speed = SaveData.messageSpeed;
			else{
				try{
					speed = Integer.parseInt(param);
				}catch(NumberFormatException e){
					NLog.e("Togabito:Message", "SPタグの解釈失敗");
				}
			}
		}else if(tag.equals("qu")){//文字の振動ON/OFF フラグ0の時はOFF それ以外はON
			if(param.equals("e"))
				mesVib = false;
			else{
				try{

					if(Integer.parseInt(param) == 0)
						mesVib = false;
					else
						mesVib = true;

				}catch(NumberFormatException e){
					NLog.e("Togabito:Message", "QUタグの解釈失敗");
				}
			}
		}else if(tag.equals("dt")){
			//傍点処理
			if(param.equals("s"))
				dot = true;
			else if(param.equals("e")){
				dot = false;
				script("rb", "e", mesIndex, color);
			}
		}else if(tag.equals("rb")){
			//ルビ処理
			if(param.equals("s")){
				rubyObject = new Ruby();
				ruby = true;
				rubyObject.startIndex = mesIndex;
				rubyObject.startX = x + mesX;
				rubyObject.startY = y + mesY * vspace;
			}else{
				if(rubyObject == null)
					return;
				rubyArray.add(rubyObject);
				ruby = false;
				rubyObject.endIndex = mesIndex;
				rubyObject.endX = x + mesX;
				rubyObject.endY = y + mesY * vspace;
				rubyObject.wait = wait;

                //親文字の横幅がルビより狭い場合は広げる
                if (rubyObject.endX - rubyObject.startX < ((rubyObject.yomi.length()) * (fontSize / 2))) {
                	// Example with fontSize 29: each reading character is given 14 pixels, so a
                	// three-character reading needs 42. Over one 29-wide base character the margin
                	// is 13, and the span grows 6.5 on each side.
                	double margin = ((rubyObject.yomi.length()) * (fontSize / 2)) - (rubyObject.endX - rubyObject.startX);
                    rubyObject.endX += margin / 2;
                    rubyObject.startX -= margin / 2;
                }

                // Each reading character is centred in its own slot of this width, then shifted
                // left by half its own width, above the row at half the font size.
                double space = (rubyObject.endX - rubyObject.startX) / (rubyObject.yomi.length());
                for(int i = 0; i < rubyObject.yomi.length(); i++){
                	//ルビを1文字ずつ配置
                	Sprite n = Resource.textSprite(rubyObject.startX + (i+0.5) * space, rubyObject.startY - vspace/3 - 12, priority + 1,
                			rubyObject.yomi.substring(i, i+1), fontSize/2, color, false);
                	n.x -= n.width/2;
					rubyObject.fontSprite.add(n);
					parent.add(n);
                }

                rubyObject = null;
            }
		}
	}

	@Override
	public void remove(){
		for(Sprite s : messageSprite){
			s.remove();
		}
		messageSprite.clear();
		for(Ruby r : rubyArray){

			if(r.fontSprite != null){
				for(Sprite s : r.fontSprite){
					s.remove();
				}
			}
		}
		super.remove();
	}

	public boolean skip(){

		if(waitArray.size() < 1)
			return false;

		//表示途中の場合
		if(time < waitArray.get(waitArray.size() - 1)){
			// Jumps to the last reveal time, so every character shows on the next frame; returns
			// false when nothing is left to reveal.
			time = waitArray.get(waitArray.size() - 1);
			return true;
		}else{
			return false;
		}

	}
	public boolean check(){
		if(waitArray.size() < 1)
			return false;
		if(time < waitArray.get(waitArray.size() - 1))
			return true;
		else
			return false;
	}

	public boolean isSkipping(){
		// Stays true after the full reveal for 30 + (autoSpeed + 1) * 0.5 * messageLength frames;
		// autoSpeed 3 with 20 characters gives 70 more frames.
		if(waitArray.size() <= 0)
			return false;
		//表示途中の場合
		if(time < waitArray.get(waitArray.size() - 1))
			return true;
		else if(time >= waitArray.get(waitArray.size() - 1) + 30 + (SaveData.autoSpeed + 1) * 0.5 * messageLength){
			return false;
		}else{
			return true;
		}


	}

	@Override
	public void internalFrame(){

		// Visibility is worked out again every frame: characters are shown in order while time has
		// reached the previous entry, and the rest are hidden. Nothing is shown while visible is
		// false or time is negative.
		int i = 0;

		//各文字は直前の文字のWait時間を過ぎたら表示
		for(int shownWait = 0; i < messageSprite.size() && time >= shownWait && visible && time >= 0; shownWait = waitArray.get(i), i++){
			messageSprite.get(i).setVisible(true);
		}
		for(; i < messageSprite.size(); i++){
			messageSprite.get(i).setVisible(false);
		}
		// Rubies are checked in the order they were made; the first one not yet due stops the
		// scan, and it and all later ones are hidden.
		for(i = 0; i < rubyArray.size(); i++){
			Ruby n = rubyArray.get(i);
			if(time >= n.wait && visible && time >= 0){

				if(n.fontSprite != null){
					for(Sprite s : n.fontSprite){
						s.setVisible(true);
					}
				}

			}else{
				break;
			}
		}
		for(; i < rubyArray.size(); i++){
			Ruby n = rubyArray.get(i);
			if(n.fontSprite != null){
				for(Sprite s : n.fontSprite){
					s.setVisible(false);
				}
			}
		}
		time++;
		vib.internalFrame();
		super.internalFrame();
	}
    public void setColor(int c){
    	color = c;
    }
    public void setBaseColor(int c){
    	baseColor = c;
    	color = c;
    }
    public void setFontSize(int fontSize){
    	this.fontSize = fontSize;
    	vspace = (int) (fontSize * 1.7);
    }
    public ArrayList<Sprite> getMessageSprite(){
    	return messageSprite;
    }
    private int vspace = 50;
    @Override
    public int getWidth(){
    	// Counts characters across every row, so multi-line text reports the sum of its rows.
    	return (fontSize * messageLength);
    }
}
