/*
 * Base for the model-backed presenters, holding their view for a shared connectivity check.
 */
package com.jalnodex.wkdz.presenter;

import com.jalnodex.wkdz.utils.NetWorkUtil;
import com.jalnodex.wkdz.view.BaseViewListener;

public class BasePresenterImpl {
    private BaseViewListener mView = null;
    public BasePresenterImpl(BaseViewListener view) {
        this.mView = view;
    }

    /**
     * When offline, tells the view through netWorkError before returning false, so callers only
     * need to skip their work.
     */
    protected boolean isActive(){
        boolean isActive = NetWorkUtil.IsNetWorkEnable();
        if(!isActive){
            mView.netWorkError();
        }
        return isActive;
    }

}
