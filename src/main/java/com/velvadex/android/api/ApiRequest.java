/*
 * Defines the contract between request classes and NetworkThread. Each MMFAPIRequest does its own
 * HTTP work and fills an MMFAPIResponse, a chain links requests through transitions, and the
 * listener interfaces carry the outcome back. The cancelled flag is the only state shared across
 * threads.
 */
package com.velvadex.android.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The old API layer: a request runs its call on thread.NetworkThread and answers with a response;
 * a chain runs one request after another, each chosen from the response before it.
 */
public final class ApiRequest
{
	private ApiRequest()
	{
	}

	/** One API call; execute runs it on the calling (network) thread. */
	public interface MMFAPIRequest
	{
		MMFAPIResponse execute();
	}

	/** The data a request produced (of the request's own type), its HTTP code and any failure. */
	public static class MMFAPIResponse
	{
		/**
		 * Null unless the request got far enough to set it, so readers check it first, as
		 * TrackingOverlay does with instanceof.
		 */
		private Object data;
		private int httpCode;
		private Exception serverException;

		public Object getData()
		{
			return data;
		}

		public void setData(Object data)
		{
			this.data = data;
		}

		public int getHttpCode()
		{
			return httpCode;
		}

		public void setHttpCode(int httpCode)
		{
			this.httpCode = httpCode;
		}

		public void setServerException(Exception serverException)
		{
			this.serverException = serverException;
		}
	}

	/**
	 * Requests run in turn: the start request, then for each transition the request it makes from
	 * the last response, until a transition gives null. The last response is the chain's.
	 */
	public static class MMFAPIRequestChain
	{
		public interface MMFAPITransition
		{
			/** The next request, or null to end the chain with the given response. */
			MMFAPIRequest transition(MMFAPIResponse previous);
		}

		private MMFAPIRequest startRequest;
		private final List<MMFAPITransition> transitions = new ArrayList<MMFAPITransition>();
		/**
		 * volatile, so a cancel from another thread is seen by execute between requests.
		 */
		private volatile boolean cancelled = false;

		public void setStartMMFAPIRequest(MMFAPIRequest request)
		{
			startRequest = request;
		}

		public void addTransition(MMFAPITransition transition)
		{
			transitions.add(transition);
		}

		/** Stops the chain after the request running now; its listener hears onCancelled instead. */
		public void cancelRequest()
		{
			cancelled = true;
		}

		public boolean isCancelled()
		{
			return cancelled;
		}

		/** Runs the chain on the calling thread and returns the last response. */
		public MMFAPIResponse execute()
		{
			// The start request always runs, even after an earlier cancel; the flag is read only
			// before each transition.
			MMFAPIResponse response = startRequest.execute();
			for (MMFAPITransition transition : transitions)
			{
				// Example: with two transitions and a cancel during the start request, the loop
				// breaks at once and the start response is returned. Running out of transitions
				// also ends the chain.
				MMFAPIRequest next = cancelled ? null : transition.transition(response);
				if (next == null)
				{
					break;
				}
				response = next.execute();
			}
			return response;
		}
	}

	public interface OnCompleteListener
	{
		void onComplete(MMFAPIRequestChain chain, MMFAPIResponse response);
	}

	public interface OnCancelledListener
	{
		void onCancelled(MMFAPIRequestChain chain);
	}
}
