package ru.lanlaren.acontactnextdonateedition;

import android.view.MotionEvent;
import android.view.View;

/**
 *  Класс определяющий какой жест совершил юзер на ListView - пальцем ли вправо или влево.
 *  в случае, когда обнаруживтся движение в какую-либо сторону то при выборе конкретного item ничего не происходит
 * */
public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    // текущее детектируемое действие
    private Action mSwipeDetected = Action.None; 

    private static final int MIN_DISTANCE = 48;
    
    private float downX, downY, upX, upY;
    private boolean bUpDnDetectEnabled = false;

    /**
    * если конструктор вызван с параметром то можно указать разрешены ли Up и Down или нет
    * @param bUpDnDetect  true - разрешает детектить Up и Down, иначе нет
    * */
    public SwipeDetector(boolean bUpDnDetect) {
    	bUpDnDetectEnabled = bUpDnDetect;
    }
    
    
    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bResult = false;
    	switch (event.getAction()) {
	        // нажатие
	        case MotionEvent.ACTION_DOWN: {
	            downX = event.getX();
	            downY = event.getY();
	            mSwipeDetected = Action.None;
	            return false;
	        }
	        case MotionEvent.ACTION_MOVE: {
	            upX = event.getX();
	            upY = event.getY();

	            float deltaX = downX - upX;
	            float deltaY = downY - upY;

	            // если горизонтальный свайп больше вертикального
	            if (Math.abs(deltaX) > Math.abs(deltaY)) {
	                if (Math.abs(deltaX) > MIN_DISTANCE) {
	                    // left or right
	                    if (deltaX < 0) { 
	                        mSwipeDetected = Action.LR;
	                        bResult = true;
	                        break;
	                    }
	                    if (deltaX > 0) { 
	                        mSwipeDetected = Action.RL;
	                        bResult = true;
	                        break;
	                    }
	                }
	            }
	            else {
	                if (Math.abs(deltaY) > MIN_DISTANCE) {
	                    // обработка вертикального свайпа
	                    if (deltaY < 0) {
	                        mSwipeDetected = Action.TB;
	                        bResult = bUpDnDetectEnabled;
	                        break;
	                    }
	                    if (deltaY > 0) { 
	                        mSwipeDetected = Action.BT;
	                        bResult = bUpDnDetectEnabled;
	                        break;
	                    }
	                }
	            }
                bResult = false;
                break;
	        } // MotionEvent.ACTION_MOVE
    	} // switch
    	return bResult;
    }
}
