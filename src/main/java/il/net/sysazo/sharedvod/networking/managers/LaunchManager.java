/*
 * Runs the app launch step and, only when it succeeds, starts silent login or anonymous sign-in.
 * serviceActionLaunchApp hands the work to the service set by setServiceBinder, and launchApp does
 * the launch through LaunchInteractor.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.interactors.LaunchInteractor;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;

import java.io.IOException;

public class LaunchManager{


    private boolean launchInProgress	= false;
    private LaunchInteractor launchInteractor;
    private LaunchAndLoginService.IFetchDataService serviceMethods;

    public LaunchManager(){
        this.launchInteractor = new LaunchInteractor();
    }

    public void setServiceBinder(LaunchAndLoginService.IFetchDataService serviceMethods){
        this.serviceMethods = serviceMethods;
    }

    public void serviceActionLaunchApp(boolean shouldFetchAppData){
        this.serviceMethods.launchApp(shouldFetchAppData);
    }

    public boolean launchApp(boolean shouldFetchAppData) throws IOException{


        if(launchInteractor.launch(shouldFetchAppData)){
            // The same shouldFetchAppData flag is passed on, so the login step decides whether app
            // content is fetched.
            AppController.getLoginManager().serviceActionStartSilentLoginOrAnonymousSignIn(shouldFetchAppData);
            return true;
        }
        return false;

    }
}
