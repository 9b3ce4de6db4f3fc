// Stand-in for the welcome-screen library com.honu.aloha, which no registry serves: one page, as
// resource ids of its heading, text, image and background colour.
package com.honu.aloha;

public class PageDescriptor {

    final int heading;
    final int text;
    final int image;
    final int colour;

    public PageDescriptor(int heading, int text, int image, int colour) {
        this.heading = heading;
        this.text = text;
        this.image = image;
        this.colour = colour;
    }
}
