/*
 * Posts playback events and playback metrics as JSON bodies to a reporting server and passes each
 * outcome to registered listeners. Each submit method builds a UTF-8 body with createBody. If that
 * fails it reports a local failure with status -1; otherwise it posts asynchronously. The response
 * handler then calls onSubmissionSuccess or onSubmissionFailure on a snapshot of the listener
 * list. Metrics failures are also recorded as short strings in a list the caller can read and
 * clear.
 */
package dorsafen.insight.agent.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONObject;

public class Dispatcher {

	private static final String TAG = "InsightAgentDispatcher";

	private static final String CONTENT_ENCODING = "UTF-8";
	private static final String CONTENT_TYPE = "application/json";

	private static final String EVENTS_DESC = "events";
	private static final String METRICS_DESC = "metrics";
	
	/**
	 * Static, as is mContext, so every Dispatcher instance shares the host and context passed to
	 * the most recent constructor.
	 */
	private static String mServer;
	private AsyncHttpClient mAsyncHttpClient;
	private static Context mContext;
	
	private List<IAgentDispatchListener> mListeners;
	/**
	 * Filled only by failed metrics posts, never by events or by the null-body path.
	 */
	private ArrayList<String> mSubmissionErrors = new ArrayList<String>();

	/**
	 * host is joined directly to the "/api/v1/..." paths, so it must carry the scheme and no
	 * trailing slash. The client sends the operator id header on every request and allows up to 3
	 * retries with a 2000 ms timeout setting.
	 */
	public Dispatcher( Context ctx, String host, String operatorId ) {
		
		mContext = ctx;
		mServer = host;
		
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.addHeader("X-Operator-Id", operatorId);
		mAsyncHttpClient.setMaxRetriesAndTimeout( 3, 2000 );
        
		mListeners = Collections.synchronizedList( new ArrayList<IAgentDispatchListener>());
	}

	public StringEntity createBody( JSONObject jbody ) {
		
		// Returns null when building fails; a null jbody throws on toString, which is caught here.
		// Callers treat null as "do not send".
		StringEntity entity = null;
        try {
            entity = new StringEntity( jbody.toString(), CONTENT_ENCODING );
        	entity.setContentType( new BasicHeader("Content-Type", CONTENT_TYPE) );
        	entity.setContentEncoding( new BasicHeader("Content-Encoding", CONTENT_ENCODING) );
        }
        catch( Exception ex ) {
        	NMPLog.e( TAG, "createBody exception:" + ex.getMessage() );
        }
        
        return entity;
	}

	public void addAgentDispatchListener( IAgentDispatchListener listener ) {
		
		// There is no duplicate check, so a listener added twice is called twice per result.
		mListeners.add( listener );
	}

	public void removeAgentDispatchListener( IAgentDispatchListener listener ) {
		
		// Removes only the first equal entry.
		if( mListeners.contains( listener ) )
			mListeners.remove( listener );
	}
	
	public void removeAllAgentDispatchListeners() {
		
		// Replaces the list rather than clearing it, so a callback already iterating its copy
		// still notifies the old listeners.
		mListeners = Collections.synchronizedList( new ArrayList<IAgentDispatchListener>());
	}
	
	public int getNumberOfSubmissionErrors()
	{
		return mSubmissionErrors.size();
	}
	
	public ArrayList<String> getSubmissionErrors()
	{
		// Returns the live list, not a copy, so clearSubmissionErrors also empties a list a caller
		// already holds.
		return mSubmissionErrors;
	}
	
	public void clearSubmissionErrors()
	{
		mSubmissionErrors.clear();
	}
	
	public void toPlaybackEvents( final JSONObject mJsonBody ) {

		StringEntity entity = createBody( mJsonBody );
		if( entity == null ) {

			NMPLog.e( TAG, "ignore this playbackEvent as entity is null ..." );
			try {
				// Iterating a copy lets a listener add or remove listeners during the callback
				// without a ConcurrentModificationException. A listener that throws is logged and
				// ends the loop, so later listeners miss this result.
				for( IAgentDispatchListener itr : new ArrayList<IAgentDispatchListener>( mListeners ) ) {
					itr.onSubmissionFailure( EVENTS_DESC, -1, mJsonBody, null, null, new Exception( "Empty body" ) );
				}
			} catch( Exception ex ) {

				NMPLog.e( TAG, "Error calling AgentDispatchlistener: " + ex.getLocalizedMessage() );
			}
			
			return;
		}
		
		// The call returns at once and the result arrives later through this handler. The handler
		// holds mJsonBody, so listeners get back the exact object that was sent.
		mAsyncHttpClient.post( mContext, mServer + "/api/v1/playback_events", entity, CONTENT_TYPE, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				try
				{
					for( IAgentDispatchListener itr : new ArrayList<IAgentDispatchListener>( mListeners ) ) {
						itr.onSubmissionSuccess( EVENTS_DESC, statusCode, mJsonBody, headers, responseBody );
					}
				}
				catch( Exception ex )
				{
					NMPLog.e( TAG, "Error calling AgentDispatchlistener: " + ex.getLocalizedMessage() );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error ) {

				NMPLog.e( TAG, "Failed to post events (HTTP) ");
				
				try
				{
					for( IAgentDispatchListener itr : new ArrayList<IAgentDispatchListener>( mListeners ) ) {
						itr.onSubmissionFailure(EVENTS_DESC, statusCode, mJsonBody, headers, responseBody, error );

					}
				}
				catch( Exception ex )
				{
					NMPLog.e( TAG, "Error calling AgentDispatchlistener: " + ex.getLocalizedMessage() );
				}
			}

			@Override
			public void onRetry( int retryNo ) {

				NMPLog.e( TAG, "Retry: " + retryNo );
			}
		});
	}

	public void toPlaybackMetrics( final JSONObject mJsonBody ) {

		StringEntity entity = createBody( mJsonBody );
		if( entity == null ) {

			NMPLog.e( TAG, "ignore this toPlaybackMetrics as entity is null ...");
			try
			{
				for( IAgentDispatchListener itr : new ArrayList<IAgentDispatchListener>( mListeners ) ) {
					itr.onSubmissionFailure(METRICS_DESC, -1, mJsonBody, null, null, new Exception("Empty body" ));
				}
			}
			catch( Exception ex )
			{
				NMPLog.e( TAG, "Error calling AgentDispatchlistener: " + ex.getLocalizedMessage() );
			}
			
			return;
		}

		mAsyncHttpClient.post( mContext, mServer + "/api/v1/playback_metrics", entity, CONTENT_TYPE, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] responseBody ) {

				try
				{
					for( IAgentDispatchListener itr : new ArrayList<IAgentDispatchListener>( mListeners ) )
						itr.onSubmissionSuccess( METRICS_DESC, statusCode, mJsonBody, headers, responseBody );
				}
				catch( Exception ex )
				{
					NMPLog.e( TAG, "Error calling AgentDispatchlistener: " + ex.getLocalizedMessage() );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error ) {

                try
                {
                    for( IAgentDispatchListener itr : new ArrayList<IAgentDispatchListener>( mListeners ) ) {
                        itr.onSubmissionFailure(METRICS_DESC, statusCode, mJsonBody, headers, responseBody, error );
                    }
                }
                catch( Exception ex )
                {
                    NMPLog.e( TAG, "Error Sending AgentDispatchlistener: " + ex.getLocalizedMessage() );
                }
                NMPLog.e( TAG, "Failed to post metrics (HTTP) ");
                
				// When the failure carries a response body, only the status is recorded, such as
				// "503". Without a body the entry reads like "0 Network Error".
				if( responseBody != null )
				{
					String estr = String.valueOf(statusCode);
                    mSubmissionErrors.add(estr);
				}
				else
				{
					String estr = String.valueOf(statusCode) + " Network Error"; 
					mSubmissionErrors.add(estr);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				
				NMPLog.e(TAG, "Retry: " + retryNo);
			}
		});
	}
}
