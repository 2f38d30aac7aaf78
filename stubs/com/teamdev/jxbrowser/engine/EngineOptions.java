// Stand-in for JxBrowser 7's EngineOptions (com.teamdev.jxbrowser), which no registry serves:
// the options an Engine is started with; the stand-in needs no licence key and no native binaries.
package com.teamdev.jxbrowser.engine;

public final class EngineOptions {

	private final RenderingMode renderingMode;
	private final Language language;

	private EngineOptions(Builder b) {
		renderingMode = b.renderingMode;
		language = b.language;
	}

	public static Builder newBuilder(RenderingMode renderingMode) {
		return new Builder(renderingMode);
	}

	public static final class Builder {
		private final RenderingMode renderingMode;
		private Language language = Language.ENGLISH_US;

		private Builder(RenderingMode renderingMode) {
			this.renderingMode = renderingMode;
		}

		public Builder language(Language language) {
			this.language = language;
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}
