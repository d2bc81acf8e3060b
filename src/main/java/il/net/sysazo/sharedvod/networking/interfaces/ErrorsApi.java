package il.net.sysazo.sharedvod.networking.interfaces;

import il.velriza.tricom.networking.HostAPIService;

/**
 * Host error requests. ErrorManager builds the whole relative url with its query string
 * ("api/android/1.0/getErrorText/?..." and "api/android/1.0/loger/?...").
 */
public interface ErrorsApi extends HostAPIService {
}
