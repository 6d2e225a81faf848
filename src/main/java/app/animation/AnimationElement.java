/*
 * Builds a draggable element from XML and drives it from touch events. parseXml reads the
 * attributes, then one StartPoint and any EndPoint children, and only then registers the element
 * as listener on its visibility and always values. Touch moves drag the start point and mark the
 * end point it covers; release triggers that point and bounces the start point back. The element's
 * state always changes together with the states of all its points, and a named element publishes
 * its offset, distance, state and visibility as engine variables prefixed with its name.
 */
package app.animation;

import expr.xml.ExpressionVariable;

import expression.AnimatedValue;

import engine.Engine;

import element.Draggable;
import component.NamedElement;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Touchable element dragged from a start point onto one of its end points; it adds itself to the
 * engine's element list when constructed, and detach() removes it.
 */
public class AnimationElement implements AnimatedValue.ValueListener,NamedElement,Draggable {
    /**
     * Main-looper handler, so the delayed bounce posted in onTouchEnd runs on the UI thread.
     */
    public Handler handler;
    public Engine engine;

    public AnimatedValue bounceInitSpeed;
    public AnimatedValue bounceAcceleration;
    public MovePoint startPoint;
    public AnimatedValue alwaysValue;
    public AnimatedValue visibility;
    public ArrayList<MovePoint> endPoints;
    public String elementName;

    /**
     * Parsed from the comma-separated keyPoint attribute and passed to every bounceBack call;
     * stays null when the attribute is absent.
     */
    public float []keyPoints;

    /**
     * Set only by initMoveProperties when a name attribute exists, which is why every write to
     * them is guarded by an elementName check.
     */
    public ExpressionVariable moveX,moveY,moveDist,stateProp;

    /**
     * Result of the latest onTouchMove; when several end points contain the start point, the last
     * one in list order wins.
     */
    public boolean hit;
    public MovePoint hitPoint;

    // 0 idle, 1 touched, 2 on an end point, 3 hidden
    public int state;

    public AnimationElement(Engine engine){
        this.handler=new Handler(Looper.getMainLooper());
        this.engine = engine;
        this.endPoints =new ArrayList<MovePoint>();
        // -1 matches none of the states 0..3, so the first setState call always takes effect.
        state=-1;
        this.engine.elements.add(this);
    }

    /**
     * Publishes the offset divided by engine.scale, e.g. moves of 30 and 40 at scale 2 give move_x
     * 15, move_y 20 and move_dist 25.
     */
    public void updatePosition(float x,float y,boolean resetSpeed){
        startPoint.moveTo(x,y,resetSpeed);
        startPoint.refresh();

        if(this.elementName!=null){
            moveX.setValue(""+(startPoint.getMoveX()/engine.scale));
            moveY.setValue(""+(startPoint.getMoveY()/engine.scale));
            // Takes the hypotenuse of the raw offsets and divides once by the scale, which equals
            // the hypotenuse of the scaled offsets.
            moveDist.setValue(""+Math.sqrt(startPoint.getMoveX()*startPoint.getMoveX()+startPoint.getMoveY()*startPoint.getMoveY())/engine.scale);
        }
    }


    @Override
    public void onValueChanged(String name,float value){
        if(name==null){
            setVisibility(value);
        }else if(nameOrDefault(alwaysValue,"always").equals(name)){
            detach();
        }
    }

    @Override
    public boolean acceptsTouch(float x, float y) {
        // A hidden element (state 3) ignores touches.
        if(state==3)return false;
        return startPoint.contains(x,y);
    }

    @Override
    public void onTouchEnd(float x, float y) {
        // hit comes from the last onTouchMove, so the end point under the start point at the final
        // move is the one triggered; otherwise the phone vibrates for 50 ms.
        if(hit){
            hitPoint.trigger();
        }else {
            engine.vibrate(50);
        }

        if(state==2){
            // Over an end point, the bounce waits 100 ms and uses speed -1 with zero acceleration
            // instead of the parsed bounce values.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPoint.bounceBack(-1,0,AnimationElement.this, keyPoints);
                }
            },100);
        }else {
            startPoint.bounceBack(bounceInitSpeed.getValue(),bounceAcceleration.getValue(),this, keyPoints);
        }
    }

    @Override
    public void onTouchCancel(float x, float y) {
        // Unlike onTouchEnd, nothing is triggered and the parsed bounce values are always used.
        startPoint.bounceBack(bounceInitSpeed.getValue(),bounceAcceleration.getValue(),this, keyPoints);
    }

    @Override
    public void onTouchStart(float x, float y) {
        // All points and the element enter the touched state before the drag is anchored at the
        // touch coordinates.
        startPoint.setState(1);
        for(MovePoint mp:endPoints){
            mp.setState(1);
        }
        setState(1);
        startPoint.startDrag(x,y);
        engine.vibrate(50);
    }

    public final void detach(){
        this.engine.removeElement(this);
    }

    public String nameOrDefault(AnimatedValue value,String def){
        // Returns the value's name, or def when no value is set.
        return value!=null?value.name:def;
    }

    public void setState(int newState){
        // Repeated states are ignored; states 3 and above are not published, so hiding leaves the
        // state variable at its previous value.
        if(state==newState)return;
        state=newState;

        if(elementName!=null && state<3){
            stateProp.setValue(""+state);
        }

    }

    public final void setVisibility(float value){
        int newState;
        // Only exactly 1 shows the element (state 0); any other value, e.g. 0 or 0.5, hides it
        // (state 3).
        if(value==1){
            newState=0;
            startPoint.setState(0);
            for(MovePoint mp:endPoints){
                mp.setState(0);
            }
            if(elementName!=null){
                engine.setVariable(elementName+".visibility","1");
            }

        }else {
            newState=3;
            startPoint.setState(3);
            for(MovePoint mp:endPoints){
                mp.setState(3);
            }
            if(elementName!=null){
                engine.setVariable(elementName+".visibility","0");
            }
        }

        setState(newState);

    }

    public final void parseAttributes(XmlPullParser parser){
        try {
            // Move variables are set up first; if anything below throws, e.g. a non-numeric
            // keyPoint entry, the stack trace is printed and the remaining steps are skipped.
            initMoveProperties(parser);

            bounceInitSpeed=new AnimatedValue(engine,null,parser.getAttributeValue(null,"bounceInitSpeed"),0,null,true);
            bounceAcceleration=new AnimatedValue(engine,null,parser.getAttributeValue(null,"bounceAccelation"),0,null,true);
            visibility=new AnimatedValue(engine,null,parser.getAttributeValue(null,"visibility"),1,null,false);
            // Only this value gets a name, which is how onValueChanged tells it apart from
            // visibility.
            alwaysValue=new AnimatedValue(engine,"always",parser.getAttributeValue(null,"always"),0,null,false);

            String tmp=parser.getAttributeValue(null,"keyPoint");
            if(tmp!=null){
                // For example "1,2.5" yields keyPoints {1.0, 2.5}.
                String parts[]=tmp.split(",");
                keyPoints=new float[parts.length];

                for(int i=0,sz=parts.length;i<sz;i++){
                    keyPoints[i]=Float.parseFloat(parts[i]);
                }
            }


        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * For each of move_x, move_y, move_dist and state, an existing engine variable with that name
     * is reused, otherwise one is created and registered, so elements sharing a name share these
     * variables.
     */
    public final void initMoveProperties(XmlPullParser parser){
        this.elementName=parser.getAttributeValue(null,"name");
        if(this.elementName!=null){
            moveX=engine.variables.getVariable(this.elementName+".move_x");
            if(moveX==null) {
                moveX = new ExpressionVariable(engine, this.elementName + ".move_x");
                engine.variables.put(moveX);
            }

            moveY=engine.variables.getVariable(this.elementName+".move_y");
            if(moveY==null){
                moveY=new ExpressionVariable(engine,this.elementName+".move_y");
                engine.variables.put(moveY);
            }

            moveDist=engine.variables.getVariable(this.elementName+".move_dist");
            if(moveDist==null){
                moveDist=new ExpressionVariable(engine,this.elementName+".move_dist");
                engine.variables.put(moveDist);
            }


            stateProp=engine.variables.getVariable(this.elementName+".state");
            if(stateProp==null){
                stateProp=new ExpressionVariable(engine,this.elementName+".state");
                engine.variables.put(stateProp);
            }



        }
    }

    /**
     * Reads events until the closing endTag; StartPoint and EndPoint children are parsed by
     * MovePoint with their own end tag, other tags are skipped. Returns true only on reaching
     * endTag; a failed child, end of document or an exception returns false.
     */
    public boolean parseXml(XmlPullParser parser,String endTag) {
        int eventType;
        parseAttributes(parser);
        try {
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if(parser.getName().equals("StartPoint")){
                            startPoint=new MovePoint(engine);
                            if(!startPoint.parseXml(parser,"StartPoint")){
                                return false;
                            }
                        }else if(parser.getName().equals("EndPoint")){
                            MovePoint mp=new MovePoint(engine);
                            if(!mp.parseXml(parser,"EndPoint")){
                                return false;
                            }
                            endPoints.add(mp);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(parser.getName().equals(endTag)){
                            // With exactly one end point the start point adopts its target; with
                            // none or several the target stays as parsed.
                            if(endPoints.size()==1) {
                                startPoint.target =endPoints.get(0).target;
                            }
                            // Listeners are attached only after a successful parse, so value
                            // changes cannot reach the element before its points exist.
                            this.visibility.setListener(this);
                            this.alwaysValue.setListener(this);
                            return true;

                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShown(){
        // Shown only when the always value is exactly 1.
        return this.alwaysValue.getValue()==1;
    }

    public void resetState(){
        // Clears the engine's drag flag; a hidden element stays hidden, any other returns to idle.
        this.engine.dragging=false;

        if(state!= 3){
            startPoint.setState(0);
            for(MovePoint mp:endPoints){
                mp.setState(0);
            }
            setState(0);
        }
    }

    @Override
    public String getName() {
        return elementName;
    }

    @Override
    public void onTouchMove(float x,float y) {
        updatePosition(x,y,false);

        // The hit is recomputed from scratch on every move; end points not under the start point
        // fall back to the touched state.
        this.hit=false;
        this.hitPoint=null;


        for(MovePoint mp:endPoints){
            if(mp.contains(startPoint.getX(),startPoint.getY())){
                hit=true;
                hitPoint=mp;
                hitPoint.setState(2);
            }else {
                mp.setState(1);
            }
        }

        if(hit){
            // Vibrates only on entering the hit state, not on every move while it lasts.
            if(startPoint.getState()!=2) {
                startPoint.setState(2);
                setState(2);
                engine.vibrate(50);

            }
        }else if(startPoint.getState()!=1) {
            startPoint.setState(1);
            setState(1);
        }
    }

    @Override
    public void applyClickable(String state) {
        applyVisibility(state);
    }

    @Override
    public void onCommand(String str) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void applyVisibility(String name) {
        int newState;
        // Only "true", "false" and "toggle" act; any other string leaves everything unchanged.
        if(name.equals("true")){
            startPoint.setState(0);
            for(MovePoint mp:endPoints){
                mp.setState(0);
            }
            newState=0;

            if(elementName!=null){
                engine.setVariable(elementName+".visibility","1");
            }

        }else if(name.equals("false")){

            startPoint.setState(3);
            for(MovePoint mp:endPoints){
                mp.setState(3);
            }
            newState=3;

            if(elementName!=null){
                engine.setVariable(elementName+".visibility","0");
            }
        }
        else if(name.equals("toggle")){
            // Shows a hidden element; any other state, including touched or on an end point,
            // hides it.
            onValueChanged(null,state==3?1:0);
            return;

        }else {
            return;
        }

        setState(newState);
    }

    @Override
    public boolean isBlocked() {
        // Blocked exactly when hidden.
        return state == 3;
    }
}
