package il.net.sysazo.sharedvod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered at run time while the login token popup waits for its SMS. It reads the incoming
 * messages (the "pdus" of android.provider.Telephony.SMS_RECEIVED), takes the first run of exactly
 * six digits as the login token and hands it to the listener. Messages without such a token are
 * ignored.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private static final String TAG = "IncomingSmsReceiver";
    private static final Pattern TOKEN_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private final IncomingSmsReceiverListener listener;

    public IncomingSmsReceiver(IncomingSmsReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        try {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages != null) {
                for (SmsMessage message : messages) {
                    if (message != null && message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "unreadable SMS", e);
            return;
        }
        Matcher matcher = TOKEN_PATTERN.matcher(body);
        if (matcher.find() && listener != null) {
            try {
                listener.onSmsReceived(matcher.group());
            } catch (Exception e) {
                Log.w(TAG, "token not taken", e);
            }
        }
    }

    public interface IncomingSmsReceiverListener {
        void onSmsReceived(String token) throws Exception;
    }
}
