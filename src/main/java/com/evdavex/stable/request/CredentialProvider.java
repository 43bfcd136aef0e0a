/*
 * Acts as the process-wide java.net.Authenticator. install creates one shared instance and
 * registers it as the default, and after that the JDK calls getPasswordAuthentication whenever a
 * connection asks for credentials. The requesting site's address text and the prompt are used to
 * look up credentials. A PasswordAuthentication is built only when both user and password are
 * non-empty; otherwise null is returned, which the JDK treats as no credentials.
 */
package com.evdavex.stable.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdavex.stable.network.Logger;
import com.evdavex.stable.util.StringUtils;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * 为需要认证的连接提供用户名和密码
 */
public class CredentialProvider extends Authenticator {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Credentials result = (Credentials) msg.obj;
            String account = msg.getData().getString("acount");
            String host = msg.getData().getString("url");
            // 没有可接收结果的监听对象
            throw new NullPointerException();
        }
    };
    private static CredentialProvider instance;

    public interface Marker {
    }

    private CredentialProvider(Context context) {
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        Logger.debug("getPasswordAuthentication", this);
        // 服务器的地址(或域名)
        String account = null;
        InetAddress addr = getRequestingSite();
        if (addr != null) {
            // InetAddress.toString yields "hostname/literal-address", with an empty host part when
            // the name is unresolved, and that whole text is used as the lookup key.
            account = getRequestingSite().toString();
        }
        if (account == null) {
            return null;
        }

        PasswordAuthentication result;
        Credentials credential = findCredential(account, getRequestingPrompt());
        String user = credential == null ? null : credential.getUser();
        String password = credential == null ? null : credential.getPassword();
        if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)) {
            result = new PasswordAuthentication(user, password.toCharArray());
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 安装为默认的认证器
     */
    public static final void install(Context context) {
        // Only the first call creates the instance; later calls register the same one again and
        // ignore their context.
        if (instance == null)
            instance = new CredentialProvider(context);
        Authenticator.setDefault(instance);
    }

    private Credentials findCredential(String realm, String prompt) {
        return null;
    }
}
