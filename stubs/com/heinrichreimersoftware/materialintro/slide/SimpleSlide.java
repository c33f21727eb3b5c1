// Stand-in for material-intro's SimpleSlide (com.heinrichreimersoftware.materialintro.slide): one
// intro page (title, description, image, background colours), made with its Builder.
package com.heinrichreimersoftware.materialintro.slide;

public class SimpleSlide {

    private final int title;
    private final int description;
    private final int image;
    private final int background;
    private final int backgroundDark;
    private final boolean scrollable;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        image = builder.image;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        scrollable = builder.scrollable;
    }

    /** String resource, 0 for none. */
    public int getTitle() {
        return title;
    }

    /** String resource, 0 for none. */
    public int getDescription() {
        return description;
    }

    /** Drawable or mipmap resource, 0 for none. */
    public int getImage() {
        return image;
    }

    /** Colour resource of the page. */
    public int getBackground() {
        return background;
    }

    /** Colour resource of the status bar. */
    public int getBackgroundDark() {
        return backgroundDark;
    }

    /** Whether a long description scrolls. */
    public boolean isScrollable() {
        return scrollable;
    }

    public static class Builder {

        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean scrollable;

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder description(int description) {
            this.description = description;
            return this;
        }

        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder background(int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
