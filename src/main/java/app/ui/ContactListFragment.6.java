package app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.AGLinearLayout;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {
    public static int buttonWidth;
    public static int columnWidth;
    public static int defaultCode = 42;
    public AGLinearLayout bottomMenuLayout;
    public View mainScreenLayout;
    public LinearLayout bottomBar;
    public ImageButton backButton;
    public AGLinearLayout leftPanel;
    public AGLinearLayout bottomInterfaceLayout;
    public int currentTab = 2;

    // Background states: 0/1 - default, 2 - common background, 3..5 - background of tab 0..2
    public int highlightMode = 0;
    public int bottomMenuBgState = 0;
    public int backgroundLevelTopMenu = 0;
    public int backgroundLevelNumPad = 0;
    public int changedCount = 0;
    public boolean isAnimated = true;

    private void setNumPadBackground(boolean p_animated){
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.numPadBgTab0.change_background){
                    backgroundLevelNumPad =3;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgTab0.getViewBackgroundDrawable(bottomInterfaceLayout));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.numPadBgTab1.change_background){
                    backgroundLevelNumPad =4;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgTab1.getViewBackgroundDrawable(bottomInterfaceLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.numPadBgTab2.change_background){
                    backgroundLevelNumPad =5;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgTab2.getViewBackgroundDrawable(bottomInterfaceLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (backgroundLevelNumPad>2){
                if (myApplication.defaultTheme.numPadBgFallback.change_background){
                    backgroundLevelNumPad =2;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgFallback.getViewBackgroundDrawable(bottomInterfaceLayout));
                    return;
                }
            } else{
                if (myApplication.defaultTheme.numPadBgFallback.change_background){
                    if (p_animated||(backgroundLevelNumPad !=2)){
                        backgroundLevelNumPad =2;
                        myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgFallback.getViewBackgroundDrawable(bottomInterfaceLayout));
                    }
                    return;
                }
                if (!p_animated&&(backgroundLevelNumPad ==0)) {
                    return;
                }
            }
            backgroundLevelNumPad =0;
            bottomInterfaceLayout.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private void setBottomMenuBackground(boolean p_animated){
        if (bottomMenuLayout.getVisibility()!= View.VISIBLE){ return;}
        boolean l_background_set = false;

        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.bottomMenuBgTab0.change_background){
                    bottomMenuBgState =3;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgTab0.getViewBackgroundDrawable(bottomMenuLayout));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.bottomMenuBgTab1.change_background){
                    bottomMenuBgState =4;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgTab1.getViewBackgroundDrawable(bottomMenuLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.bottomMenuBgTab2.change_background){
                    bottomMenuBgState =5;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgTab2.getViewBackgroundDrawable(bottomMenuLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (bottomMenuBgState>2){
                if (myApplication.defaultTheme.bottomMenuBgFallback.change_background){
                    bottomMenuBgState =2;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgFallback.getViewBackgroundDrawable(bottomMenuLayout));
                    return;
                }
            } else{
                if (myApplication.defaultTheme.bottomMenuBgFallback.change_background){
                    if (p_animated||(bottomMenuBgState !=2)){
                        bottomMenuBgState =2;
                        myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgFallback.getViewBackgroundDrawable(bottomMenuLayout));
                    }
                    return;
                }
                if (!p_animated&&(bottomMenuBgState ==0)) {
                    return;
                }
            }
            bottomMenuBgState =0;
            bottomMenuLayout.setBackgroundDrawable(null);
        }

    }

    private void setTopMenuBackground(boolean p_animated){
        if (leftPanel.getVisibility()!= View.VISIBLE){ return;}
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.topMenuBgTab0.change_background){
                    backgroundLevelTopMenu =3;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgTab0.getViewBackgroundDrawable(leftPanel));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.topMenuBgTab1.change_background){
                    backgroundLevelTopMenu =4;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgTab1.getViewBackgroundDrawable(leftPanel));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.topMenuBgTab2.change_background){
                    backgroundLevelTopMenu =5;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgTab2.getViewBackgroundDrawable(leftPanel));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (backgroundLevelTopMenu>2){
                if (myApplication.defaultTheme.topMenuBgFallback.change_background){
                    backgroundLevelTopMenu =2;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgFallback.getViewBackgroundDrawable(leftPanel));
                }else {
                    backgroundLevelTopMenu =0;
                    leftPanel.setBackgroundDrawable(myApplication.defaultTheme.defaultBackgroundDrawable.getConstantState().newDrawable());
                }
            } else{
                if (myApplication.defaultTheme.topMenuBgFallback.change_background){
                    if (p_animated||(backgroundLevelTopMenu !=2)){
                        backgroundLevelTopMenu =2;
                        myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgFallback.getViewBackgroundDrawable(leftPanel));
                    }
                }else {
                    if (p_animated||(backgroundLevelTopMenu !=0)) {
                        backgroundLevelTopMenu =0;
                        leftPanel.setBackgroundDrawable(myApplication.defaultTheme.defaultBackgroundDrawable.getConstantState().newDrawable());
                    }
                }
            }
        }

    }

    private void setTopMenuFrameBackground(boolean p_animated){
        if (!p_animated){return;}

        if (myApplication.defaultTheme.topMenuFrameBg.change_background){
            View l_changed_background_topMenu = null;
            switch (MainActivity.navigatorMode) {
                case 0:{
                    l_changed_background_topMenu = findViewById(R.id.top_main_header_layout);
                    break;
                }
                case 1:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_main);
                    break;
                }
                case 2:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_compact);
                    break;
                }
            }
            if(l_changed_background_topMenu!=null) {
                myApplication.defaultTheme.applyViewBackground(l_changed_background_topMenu, myApplication.defaultTheme.topMenuFrameBg.getViewBackgroundDrawable(l_changed_background_topMenu));
            }
            l_changed_background_topMenu = findViewById(R.id.full_text_search_query_layout);
            myApplication.defaultTheme.applyViewBackground(l_changed_background_topMenu, myApplication.defaultTheme.topMenuFrameBg.getViewBackgroundDrawable(l_changed_background_topMenu));

        } else
        {
            View l_changed_background_topMenu = null;
            switch (MainActivity.navigatorMode) {
                case 0:{
                    l_changed_background_topMenu = findViewById(R.id.top_main_header_layout);
                    break;
                }
                case 1:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_main);
                    break;
                }
                case 2:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_compact);
                    break;
                }
            }
            if(l_changed_background_topMenu!=null) {
                myApplication.defaultTheme.applyViewBackgroundOptional(l_changed_background_topMenu, null,true);
            }

            myApplication.defaultTheme.applyViewBackgroundOptional(findViewById(R.id.full_text_search_query_layout), null,true);
        }
    }
    private void setMainScreenBackground(boolean p_animated){
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.mainBgTab0.change_background){
                    highlightMode =3;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgTab0.getViewBackgroundDrawable(mainScreenLayout),false);
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.mainBgTab1.change_background){
                    highlightMode =4;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgTab1.getViewBackgroundDrawable(mainScreenLayout),false);
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.mainBgTab2.change_background){
                    highlightMode =5;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgTab2.getViewBackgroundDrawable(mainScreenLayout),false);
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (highlightMode>2){
                if (myApplication.defaultTheme.mainBgFallback.change_background){
                    highlightMode =2;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgFallback.getViewBackgroundDrawable(mainScreenLayout),false);
                    return;
                }
                if (!myApplication.defaultTheme.isDayNightMode()){
                    highlightMode =0;
                } else {
                    highlightMode =1;
                }
            } else{
                if (myApplication.defaultTheme.mainBgFallback.change_background){
                    if (p_animated||(highlightMode !=2)){
                        highlightMode =2;
                        myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgFallback.getViewBackgroundDrawable(mainScreenLayout),false);
                    }
                    return;
                }
                if (!myApplication.defaultTheme.isDayNightMode()){
                    if (!p_animated&&(highlightMode ==0)){
                        return;
                    }
                    highlightMode =0;
                } else {
                    if (!p_animated&&(highlightMode ==1)){
                        return;
                    }
                    highlightMode =1;
                }
            }
            mainScreenLayout.setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
        }

    }

    private void setListViewBackground(boolean p_animated){
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.listBgTab0.change_background){
                    changedCount =3;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgTab0.getViewBackgroundDrawable(bottomBar));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.listBgTab1.change_background){
                    changedCount =4;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgTab1.getViewBackgroundDrawable(bottomBar));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.listBgTab2.change_background){
                    changedCount =5;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgTab2.getViewBackgroundDrawable(bottomBar));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (changedCount>2){
                if (myApplication.defaultTheme.listBgFallback.change_background){
                    changedCount =2;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgFallback.getViewBackgroundDrawable(bottomBar));
                } else{
                    changedCount =0;
                    bottomBar.setBackgroundDrawable(null);
                }
            } else{
                if (myApplication.defaultTheme.listBgFallback.change_background){
                    if (p_animated||(changedCount !=2)){
                        changedCount =2;
                        myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgFallback.getViewBackgroundDrawable(bottomBar));
                    }
                } else {
                    if (p_animated||(changedCount !=0)){
                        changedCount =0;
                        bottomBar.setBackgroundDrawable(null);
                    }
                }
            }
        }

    }
    private void setScreenBackgrounds(boolean p_animated){
        setMainScreenBackground(p_animated);
        setTopMenuBackground(p_animated);
        setListViewBackground(p_animated);
        setNumPadBackground(p_animated);
        setBottomMenuBackground(p_animated);
        setTopMenuFrameBackground(p_animated);
    }

    private void setTransparentNavBar(boolean show) {
        if (isAnimated) {
            return;
        }

        View transparentBar = findViewById(R.id.bottom_navigator_transparent_navbar);
        transparentBar.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void set_clr_theme_color_listview_item_TextView(int controlcode) {
        for (View view : themedViews) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String tmp = textView.getText().toString();
                switch (controlcode) {

                    case 5: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.primaryTextStyle, myApplication.defaultTheme.primaryTextColor,
                                true,
                                false);
                        break;
                    }
                    case 6: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.secondaryTextStyle, myApplication.defaultTheme.secondaryTextColor,
                                true,
                                true);
                        break;
                    }
                    case 7: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.numberTextStyle, myApplication.defaultTheme.numberTextColor,
                                true,
                                true);
                        break;
                    }
                    case 8: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.labelTextStyle, myApplication.defaultTheme.numberTextColor,
                                true,
                                true);
                        break;
                    }
                    case 9: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.sectionTextStyle, myApplication.defaultTheme.sectionTextColor,
                                true,
                                true);
                        break;
                    }
                    case 10: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.favoritesTextStyle, myApplication.defaultTheme.sectionTextColor,
                                true,
                                true);
                        break;
                    }
                    case 11: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.defaultSortTextStyle, myApplication.defaultTheme.sectionTextColor,
                                true,
                                true);
                        break;
                    }
                    case 12:
                    case 14: {
                        textView.setTextColor(myApplication.defaultTheme.infoTextColor);
                        break;
                    }
                    case 13: {
                        textView.setTextColor(myApplication.defaultTheme.noteTextColor);
                        break;
                    }
                }
                // Resetting the text forces the view to redraw with the new style
                textView.setText("Update...");
                textView.setText(tmp);
            }
        }


    }
    private void setupButtonsHeight(int buttonId) {
        ViewGroup layoutButton2 = (ViewGroup) findViewById(buttonId);
        LinearLayout.LayoutParams newParams =
                new LinearLayout.LayoutParams(buttonWidth, (int)(columnWidth * density));
        layoutButton2.setLayoutParams(newParams);
    }

    private void setupDialpadButtonBackground(int buttonId) {
        View dialpadButton = findViewById(buttonId);
        dialpadButton.setBackgroundDrawable(myApplication.defaultTheme.getDialButtonBackground());
    }

    public final void refreshNumberLabels() {
        if (useDarkKeypad) {
            applyTextColor((TextView) findViewById(R.id.btn1Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn2Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn3Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn4Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn5Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn6Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn7Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn8Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn9Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btnstarNumber), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn0Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            return;
        }
        applyTextColor((TextView) findViewById(R.id.btn1Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn2Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn3Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn4Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn5Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn6Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn7Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn8Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn9Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btnstarNumber), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn0Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
    }

}
