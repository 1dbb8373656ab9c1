// Stand-in for Play services Tag Manager's ContainerHolder: holds the one loaded container; with no
// server there is never a newer one, so a refresh finds nothing and the listener is only kept.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

	public interface ContainerAvailableListener {
		void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
	}

	private final Container container;
	private ContainerAvailableListener listener;

	ContainerHolder(Container container) {
		this.container = container;
	}

	public Status getStatus() {
		return new Status(true);
	}

	public Container getContainer() {
		return container;
	}

	public void refresh() {
	}

	public void setContainerAvailableListener(ContainerAvailableListener listener) {
		this.listener = listener;
	}
}
