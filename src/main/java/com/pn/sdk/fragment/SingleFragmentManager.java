/*
 * Manages SDK pages (BaseFragment subclasses) by class inside one container view and one
 * FragmentManager. show and replaceFramment create a new instance through its no-argument
 * constructor and attach the Bundle as its arguments. They push it on the back stack under the
 * class name and then hand the instance this manager so it can call back for removal or finishing.
 * Removals commit synchronously with commitNow. onDestroy clears the manager reference, after
 * which methods guarded by managerIsNull return early and do nothing.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.util.List;

public class SingleFragmentManager {
    private final String TAG = "PnSDK SingleFragmentManager ";

    /**
     * mParent supplies the container id for add and replace and the view used to find the Activity
     * in finishActivity; it may be null, which the constructor only logs.
     */
    private ViewGroup mParent;
    private FragmentManager mManager;

    public SingleFragmentManager(ViewGroup parent, FragmentManager manager){
        if(null != parent){
            PnLog.d(TAG, "frameLayout parent: " + parent.toString());
        }else{
            PnLog.w(TAG, "frameLayout is null!");
        }
        mParent = parent;
        mManager = manager;
    }

    /**
     * With repeat true, existing fragments of the same class are removed first; a true "replace"
     * boolean in params clears every fragment instead.
     */
    public void show(Class<? extends BaseFragment> fClass, Bundle params, boolean repeat){
        PnLog.d(TAG, "显示Fragment ："+ fClass);
        createFragment(fClass, params, repeat);
    }

    public void replaceFramment(Class<? extends BaseFragment> fClass, Bundle params){
        PnLog.d(TAG, "替换Fragment："+fClass);
        replaceFragment(fClass, params);
    }

    private void replaceFragment(Class<? extends BaseFragment> fClass, Bundle params){
        PnLog.v(TAG,"replaceFragment()");
        if(managerIsNull("replaceFragment")) return;
        BaseFragment frag = null;
        try {
            frag = fClass.newInstance();
            frag.setArguments(params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // replace swaps out whatever sits in the container. addToBackStack records the class name
        // as the entry name. commitAllowingStateLoss queues the transaction to run later, even
        // after the Activity state was saved.
        FragmentTransaction ft = mManager.beginTransaction().replace(mParent.getId(), frag);
        ft.addToBackStack(fClass.getName());
        ft.show(frag).commitAllowingStateLoss();
        // The manager is handed to the new instance after the transaction is queued, not after it
        // has run.
        frag.setSingleFragmentManager(this);
    }

    public void onDestroy(){
        PnLog.d(TAG, "onDestroy().");
        if(managerIsNull("onDestroy")) return;
        // Removes fragments one at a time with commitNow so each removal completes before the
        // next. A failing commit is logged and skipped. Clearing mManager afterwards turns later
        // calls into no-ops.
        List<Fragment> fragments = mManager.getFragments();
        for(int i = 0; i < fragments.size(); i++){
            PnLog.d(TAG, "移除fragment：" + fragments.get(i).getClass().getName());
            FragmentTransaction removeTransaction = mManager.beginTransaction().remove(fragments.get(i));
            try {
                removeTransaction.commitNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mManager = null;
    }

    public void removeFragment(BaseFragment fragment){
        PnLog.v(TAG, "removeFragment()");
        if(managerIsNull("removeFragment")) return;
        if(fragment == null){
            PnLog.e(TAG, "removeFragment  fragment is null, return!");
            return;
        }

        PnLog.d(TAG, "移除: " + fragment.getClass().getName());
        try {
            // commitNow applies the removal immediately; exceptions, such as the one thrown once
            // state is saved, are printed and swallowed.
            mManager.beginTransaction().remove(fragment).commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFragmentByName(String fragmentName){
        if(managerIsNull("removeFragmentByName")) return;
        if(TextUtils.isEmpty(fragmentName)){
            PnLog.e(TAG, "removeFragmentByName , fragmentName is empty , return! ");
            return;
        }
        PnLog.d(TAG, "removeFragmentByName, 移除: " + fragmentName);
        List<Fragment> fragments = mManager.getFragments();
        for(int i = 0; i < fragments.size(); i++){
            PnLog.d(TAG, "fragment：" + fragments.get(i).getClass().getName());
            // Matches on the exact fully qualified class name, so subclasses are not removed but
            // every instance of that class is.
            if(fragments.get(i).getClass().getName().equals(fragmentName)){
                PnLog.d(TAG, "removeFragmentByName, 移除fragment：" + fragments.get(i).getClass().getName());
                FragmentTransaction removeTransaction = mManager.beginTransaction().remove(fragments.get(i));
                try {
                    removeTransaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getFragmentNum(){
        if(managerIsNull("getFragmentNum")) return 0;

        int num = 0;
        // Counts every fragment the manager holds, visible or hidden.
        if(mManager.getFragments() != null){
            num = mManager.getFragments().size();
        }else{
            PnLog.e(TAG, "getFragmentNum ,mManager.getFragments() is null , return 0 !");
        }
        return num;
    }

    public boolean isShowFragments(){
        PnLog.d(TAG, "isShowFragments()");
        if(managerIsNull("isShowFragments")) return false;
        List<Fragment> fragments = mManager.getFragments();
        for(int i = 0; i < fragments.size(); i++){
            PnLog.d(TAG, "fragment：" + fragments.get(i).getClass().getName());
            // Returns true at the first visible fragment; hidden or detached ones are passed over.
            if(fragments.get(i).isVisible()){
                PnLog.d(TAG, "isShowFragments, showing fragment：" + fragments.get(i).getClass().getName());
                return true;
            }
        }
        PnLog.d(TAG, "isShowFragments(), not have show fragment, retur false!");
        return false;
    }

    public void outputFragments(){
        if(managerIsNull("outputFragments")) return;
        List<Fragment> fragments = mManager.getFragments();
        for(int i = 0; i < fragments.size(); i++){
            PnLog.d(TAG, "存在的Fragment" + fragments.get(i).getClass().getName());
        }
    }

    public void finishActivity(){
        PnLog.d(TAG, "finishActivity()");
        // onDestroy runs first so the fragments are removed before their Activity finishes. The
        // Activity is found from mParent, and nothing is finished when mParent is null.
        onDestroy();
        if(null == mParent){
            return;
        }
        Activity activity = PnUtils.getActivityFromView(mParent);
        if(null != activity){
            PnLog.d(TAG, "finishActivity: " + activity.getLocalClassName());
            activity.finish();
        }
    }


    private void createFragment(Class<? extends BaseFragment> fClass, Bundle params, boolean repeat){
        PnLog.v(TAG, "createFragment()");
        if(managerIsNull("createFragment")) return;
        if(mParent == null){
            PnLog.e(TAG,"createFragment mParent is null , return!");
            return;
        }

        PnLog.d(TAG,"createFragment framgment: " + fClass.toString() + " name: " + fClass.getName());

        // Bundle.getBoolean defaults to false for a missing key, so only an explicit true clears
        // all fragments.
        if(null != params && params.getBoolean("replace")){
            List<Fragment> fragments = mManager.getFragments();
            for(int i = 0; i < fragments.size(); i++){
                PnLog.d(TAG, "createFragment(),tag is replace, 移除fragment：" + fragments.get(i).getClass().getName());
                FragmentTransaction removeTransaction = mManager.beginTransaction().remove(fragments.get(i));
                try {
                    removeTransaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //remove existing fragments of the same class before adding a new one
        if(repeat){
            List<Fragment> fragments = mManager.getFragments();
            for(int i = 0; i < fragments.size(); i++){
                if(fragments.get(i).getClass().getName().equals(fClass.getName())){
                    PnLog.d(TAG, "移除fragment：" + fClass.getName());
                    FragmentTransaction removeTransaction = mManager.beginTransaction().remove(fragments.get(i));
                    try {
                        removeTransaction.commitNow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        BaseFragment frag = null;
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the exceptions
            // are only printed and frag stays null.
            frag = fClass.newInstance();
            frag.setArguments(params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // add stacks frag on top of the fragments already in the container instead of replacing
        // them.
        FragmentTransaction ft = mManager.beginTransaction().add(mParent.getId(), frag);
        ft.addToBackStack(fClass.getName());
        ft.show(frag).commitAllowingStateLoss();
        PnLog.d(TAG, "创建的fragment：" + frag);
        frag.setSingleFragmentManager(this);
    }

    /**
     * Logging the caller's name shows which call arrived after onDestroy or with a null manager.
     */
    private boolean managerIsNull(String caller){
        if(mManager == null){
            PnLog.e(TAG, caller + ", mManager is null!");
            return true;
        }
        return false;
    }
}
