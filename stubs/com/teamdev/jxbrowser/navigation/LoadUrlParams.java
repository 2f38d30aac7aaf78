// Stand-in for JxBrowser 7's LoadUrlParams (com.teamdev.jxbrowser), which no registry serves: the address to load.
package com.teamdev.jxbrowser.navigation;

public final class LoadUrlParams {

	private final String url;

	private LoadUrlParams(String url) {
		this.url = url;
	}

	public static Builder newBuilder(String url) {
		return new Builder(url);
	}

	public String url() {
		return url;
	}

	public static final class Builder {
		private final String url;

		private Builder(String url) {
			this.url = url;
		}

		public LoadUrlParams build() {
			return new LoadUrlParams(url);
		}
	}
}
