/*
 * Hands out the SDK's stores and managers for one context and app id: every typed getter goes
 * through createService, which picks the object by ServiceType. Device, login, quick-login and SDK
 * config objects come from each class's getInstance, while role and host stores are built new on
 * every call.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ServiceFactory {

    private String appId;
    private Context context;

    public ServiceFactory( Context context, String appId )
    {
        this.context = context;
        this.appId = appId;
    }


    /**
     * RECEIPT has no case and falls through to null; no public getter asks for RECEIPT or ROLE.
     */
    private NamedItem createService( ServiceType service )
    {
        switch( service )
        {
            case DEVICE:
                return DeviceManager.getInstance( context, appId );
            case LOGIN:
                return LoginManager2.getInstance( context, appId );
            case QUICK_LOGIN:
                return QuickLoginAccountStore.getInstance( context, appId );
            case ROLE:
                return new RoleStore(context, appId);
            case HOST:
                return new HostConfigStore( context, appId );
            case SDK_CONFIG:
                return SdkConfigStore.getInstance(context, appId);
        }
        return null;
    }

    public DeviceManager getDeviceService()
    {
        return ( DeviceManager ) createService( ServiceType.DEVICE );

    }

    public LoginManager2 getLoginService()
    {
        return ( LoginManager2 ) createService( ServiceType.LOGIN );
    }

    public QuickLoginAccountStore getQuickLoginService() {
        return ( QuickLoginAccountStore ) createService( ServiceType.QUICK_LOGIN );
    }

    public SdkConfigStore getSdkConfigService() {
        return ( SdkConfigStore ) createService( ServiceType.SDK_CONFIG );
    }
    public HostConfigStore getHostService() {
        return ( HostConfigStore ) createService( ServiceType.HOST);
    }

    private enum ServiceType {
        DEVICE,
        LOGIN,
        QUICK_LOGIN,
        ROLE,
        RECEIPT,
        HOST,
        SDK_CONFIG
    }
}
