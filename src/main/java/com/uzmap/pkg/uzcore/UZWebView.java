package com.uzmap.pkg.uzcore;

import com.evdavex.stable.json.ModuleDelegate;

/**
 * A page the engine made (a system WebView, or a frame run by a web engine). It is the delegate of
 * the native API calls its script makes: their results are evaluated back into it.
 */
public interface UZWebView extends PageView, ModuleDelegate {

	/**
	 * The name of the object every page gets for its calls into the engine:
	 * call(module, method, argumentsJson, callbackId).
	 */
	String BRIDGE_NAME = "uzBridge";

	/**
	 * The page side of the API: api.xxx(args, callback) calls the engine's own methods,
	 * api.require(name).xxx(args, callback) those of a module; the engine answers through
	 * api._onResult(callbackId, ret, err, finished).
	 */
	String API_SCRIPT = "(function(g){var bridge=g." + BRIDGE_NAME + ";"
			+ "if(!bridge||g.api&&g.api._native){return;}var cbs={},seq=0;"
			+ "function call(m,f,a,cb){if(typeof a==='function'){cb=a;a={};}var id='';"
			+ "if(typeof cb==='function'){id='cb'+(++seq);cbs[id]=cb;}"
			+ "var r=bridge.call(m,f,JSON.stringify(a||{}),id);"
			+ "try{return r==null?r:JSON.parse(r);}catch(e){return r;}}"
			+ "var api=g.api={_native:true,"
			+ "_onResult:function(id,ret,err,done){var f=cbs[id];if(done){delete cbs[id];}if(f){f(ret,err);}},"
			+ "require:function(n){var o={};return typeof Proxy==='undefined'?o:new Proxy(o,{get:function(t,f){"
			+ "return function(a,cb){return call(n,f,a,cb);};}});}};"
			+ "['openWin','closeWin','closeToWin','openFrame','closeFrame','setFrameAttr',"
			+ "'openFrameGroup','setFrameGroupIndex','closeFrameGroup','addEventListener',"
			+ "'removeEventListener','sendEvent','execScript','setRefreshHeaderInfo',"
			+ "'refreshHeaderLoading','refreshHeaderLoadDone','showProgress','hideProgress','toast',"
			+ "'setNavBarAttr','setTabBarAttr','setTabBarItem',"
			+ "'call'].forEach(function(f){api[f]=function(a,cb){return call('api',f,a,cb);};});"
			+ "})(typeof window!=='undefined'?window:this);";
}
