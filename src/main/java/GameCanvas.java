/*
 * Draws the game's screens and turns key presses into game state changes, with a background thread
 * that repaints roughly every 80 ms. paint reads the midlet's SceneRenderer and switches on its
 * screenId to show menus, text pages, level selection, win and lose images, or a scrolling street
 * scene with the minefield and a status panel. The level 0 and level 1 scene branches also move
 * the cars, the walker and the frame counter, so their animation speed follows the repaint rate.
 * keyPressed maps the raw key code to a small action number, then switches on game.state, changing
 * the state, screenId, menu selection and board arrays; the next repaint shows the result.
 * showNotify and hideNotify pause or resume the game and its music as the canvas is hidden and
 * shown again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runnable so the same object can drive its own repaint loop in run().
 */
final class GameCanvas extends Canvas implements Runnable {

    /**
     * Repaint thread, created and started in the constructor; it stops once midlet.exiting is
     * true.
     */
    private Thread thread;

    /**
     * Owning midlet; paint, keyPressed and the visibility callbacks reach all shared state (view,
     * game, flags, font) through it.
     */
    private MineSweeper_M2 midlet;

    /**
     * The midlet is stored before the thread starts, because run() reads midlet.exiting on its
     * first pass.
     */
    public GameCanvas(MineSweeper_M2 midlet) {
        this.midlet = midlet;
        // Full-screen mode gives paint the whole display, which the screenWidth and screenHeight
        // layout depends on.
        super.setFullScreenMode(true);
        // The thread starts as soon as the canvas exists, so repaint requests begin before the
        // canvas is shown.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Called for each repaint; screenId chooses one screen to draw, and screenIds without a case
     * draw nothing on that pass.
     */
    public final void paint(Graphics gr) {

        SceneRenderer view = midlet.view;

        // Resets the clip to the full screen, so a partial clip from the system cannot cut off the
        // full-screen drawing below.
        gr.setClip(0, 0, view.screenWidth, view.screenHeight);
        // screenId is set from keyPressed and from game methods; paint only reads it, apart from
        // the lazy image loading and freeing in cases 2 and 5.
        switch (view.screenId) {
            // Sound question screen; its Yes(*) and No(#) labels match the actions that state 0 in
            // keyPressed accepts.
            case 0:
                //draw sound question
                gr.setColor(0xffffff);
                gr.fillRect(0, 0, view.screenWidth, view.screenHeight);
                gr.drawImage(view.soundIcon, view.screenWidth/2, view.screenHeight/2, view.anchor);
                gr.setColor(0x0);
                gr.fillRect(0, view.screenHeight-25, view.screenWidth, 25);
                view.midlet.font.drawText(gr, "Yes(*)", 30, view.screenHeight-15, view.anchor);
                view.midlet.font.drawText(gr, "No(#)", view.screenWidth - 30, view.screenHeight-15, view.anchor);

                break;
            // Loading screen: a centred image, if one is loaded, above a progress bar.
            case 1:
                gr.setColor(0xffffff);
                gr.fillRect(0, 0, view.screenWidth, view.screenHeight);
                if (view.loadingImage != null) {
                    gr.drawImage(view.loadingImage, view.screenWidth >> 1, view.screenHeight >> 1,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                gr.setColor(0, 0, 0);
                gr.drawRect(view.screenWidth / 2 - 50, view.screenHeight - 20, 100, 9);

                gr.setColor(0, 0, 0);
                // The fill starts one pixel inside the 100-pixel outline and is stepCounter pixels
                // wide, so the bar grows one pixel per step; a stepCounter of 49 fills about half
                // the box.
                gr.fillRect(view.screenWidth / 2 - 49, view.screenHeight - 19, view.board.stepCounter, 8);
                break;
            // Intro screen: the image is loaded lazily, so the first pass only loads it and the
            // next repaint, about 80 ms later, draws it.
            case 2:
                if (view.mapBackground != null) {
                    // draw intro screen
                    gr.drawImage(view.mapBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                } else {
                    // The loading image is dropped and a collection requested before the intro is
                    // decoded, so both large images never have to be held at once.
                    view.loadingImage = null;
                    System.gc();

                    view.mapBackground = SceneRenderer.loadImage("/intro.png");

                }
                break;
            // Main menu: one button per entry of board.menuItems, with the selected entry drawn
            // using a different button image.
            case 3:
                final String[] items = view.board.menuItems;
                int menuStart = view.menuTop;
                view.drawMenuBackground(gr);

                // Buttons are spaced by the button0 height minus 5, so neighbours overlap by 5
                // pixels; with a 30-pixel button, item i is centred at menuTop + 25 * i.
                for(int i = 0;i<items.length;i++){

                    if(i == view.flags.selected)
                        gr.drawImage(view.button0, view.screenWidth/2, menuStart + i*(view.button0.getHeight()-5), view.anchor);
                    else
                        gr.drawImage(view.button1, view.screenWidth/2, menuStart + i*(view.button0.getHeight()-5), view.anchor);
                    // The label sits 2 pixels above the button's anchor point, so the text is
                    // drawn a little higher than the button image.
                    view.midlet.font.drawText(gr,items[i], view.screenWidth/2, menuStart-2 + i*(view.button0.getHeight()-5), view.anchor);

                }

                break;

            // Game screen: the level scene, then the minefield, then the status panel drawn over
            // the top edge.
            case 4:
                // While paused only the PAUSED band is drawn and this break leaves the outer
                // switch, so the scene, the animation updates and the panel are all skipped and
                // the animation stands still.
                if (view.board.paused) {
                    gr.setColor(0);
                    gr.fillRect(0, view.screenHeight/2 - 10, view.screenWidth, 20);
                    view.midlet.font.drawText(gr, "PAUSED", view.screenWidth/2, view.screenHeight/2 - 2, view.anchor);
                    break;
                }
                // Every position in a level scene is a map coordinate minus scrollX or scrollY, so
                // changing the scroll values pans the whole scene together; later draws cover
                // earlier ones.
                switch (view.board.level) {
                    // Level 0: a road scene with cars, a walker and animated people around one
                    // block grid that holds the board.
                    case 0:
                        gr.setColor(0x6e6e6e);
                        gr.fillRect(0, 0, view.screenWidth, view.screenHeight);

                        gr.setClip(0, 0, view.screenWidth, view.screenHeight);
                        // The grey fill is the road surface; stage pieces, yellow lines and white
                        // streaks are drawn on it before any moving sprite.
                        view.drawStage(gr, 3, 0-view.scrollX, 77-view.scrollY);

                        SceneRenderer.drawWhiteStreaks(gr, 301-view.scrollX, 150-view.scrollY, true);

                        gr.setColor(0xdbdb00);
                        gr.drawLine(308-view.scrollX, 171-view.scrollY, 165-view.scrollX, 242-view.scrollY);
                        gr.drawLine(326-view.scrollX, 185-view.scrollY, 183-view.scrollX, 256-view.scrollY);
                        gr.drawLine(196-view.scrollX, 270-view.scrollY, 318-view.scrollX, 330-view.scrollY);
                        gr.drawLine(174-view.scrollX, 282-view.scrollY, 296-view.scrollX, 342-view.scrollY);

                        SceneRenderer.drawWhiteStreak(gr, 438-view.scrollX, 170-view.scrollY, true);
                        SceneRenderer.drawWhiteStreak(gr, 492-view.scrollX, 197-view.scrollY, true);

                        SceneRenderer.drawWhiteStreak(gr, 255-view.scrollX, 309-view.scrollY, true);
                        SceneRenderer.drawWhiteStreak(gr, 278-view.scrollX, 322-view.scrollY, true);

                        SceneRenderer.drawWhiteStreak(gr, 290-view.scrollX, 184-view.scrollY, false);
                        SceneRenderer.drawWhiteStreak(gr, 268-view.scrollX, 195-view.scrollY, false);
                        SceneRenderer.drawWhiteStreak(gr, 216-view.scrollX, 221-view.scrollY, false);

                        SceneRenderer.drawWhiteStreak(gr, 380-view.scrollX, 320-view.scrollY, false);

                        SceneRenderer.drawWhiteStreaks(gr, 298-view.scrollX, 173-view.scrollY, false);

                        SceneRenderer.drawWhiteStreaks(gr, 300-view.scrollX, 332-view.scrollY, true);
                        SceneRenderer.drawWhiteStreaks(gr, 345-view.scrollX, 331-view.scrollY, false);
                        SceneRenderer.drawWhiteStreaks(gr, 298-view.scrollX, 354-view.scrollY, false);

                        // Car sprites use carX and carY, which move each frame at the end of this
                        // branch; the second car is drawn 2 pixels lower than its stored position.
                        view.drawImageIfVisible(gr, view.carImages[0], view.carX[0]-view.scrollX, view.carY[0]-view.scrollY);
                        view.drawImageIfVisible(gr, view.carImages[0], view.carX[1]-view.scrollX, view.carY[1]-view.scrollY+2);
                        view.drawImageIfVisible(gr, view.carImages[5], view.carX[2]-view.scrollX, view.carY[2]-view.scrollY);

                        view.drawStage(gr, 5, 419-view.scrollX, 69-view.scrollY);

                        view.drawImageIfVisible(gr, view.carImages[6], 453-view.scrollX, 173-view.scrollY);

                        view.drawBuilding(gr, 4, 340-view.scrollX, 125-view.scrollY + 34);
                        view.drawBuilding(gr, 17, 340-view.scrollX + 80, 125-view.scrollY);
                        view.drawBuilding(gr, 5, 340-view.scrollX + 100, 125-view.scrollY + 59);

                        //block
                        final int startX2 = 183-view.scrollX;
                        final int startY2 = 182-view.scrollY;
                        // The block grid sits at map position 183,182; the board cells are drawn
                        // 135 pixels right of it and 5 pixels down.
                        view.drawBlockGrid(gr, startX2, startY2);

                        // State 8 draws the board through drawBoardWithBlast instead of
                        // drawBoardCells; every other state draws the plain cells.
                        if (view.board.state == 8) {
                            view.drawBoardWithBlast(gr, view.board.cellStates, startX2 + 135, startY2 + 5);
                        } else {
                            view.drawBoardCells(gr, view.board.cellStates, startX2 + 135, startY2 + 5);
                        }

                        // walkerX and walkerY hold four times the pixel position, so >>2 gives
                        // pixels. The sprite is picked by the parity of the pixel x, and since
                        // walkerX drops by 2 each frame it switches between images 13 and 16 every
                        // two frames.
                        if ((view.walkerX[0]>>2 & 1) == 0) {
                            view.drawImageIfVisible(gr, view.peopleImages[13], (view.walkerX[0]>>2) -view.scrollX, (view.walkerY[0]>>2) -view.scrollY);
                        } else {
                            view.drawImageIfVisible(gr, view.peopleImages[16], (view.walkerX[0]>>2)-view.scrollX-1, (view.walkerY[0]>>2)-view.scrollY);
                        }

                        view.drawImageIfVisible(gr, view.carImages[6], 185-view.scrollX + 10, 250-view.scrollY + 25);

                        view.drawStage(gr, 1, 0-view.scrollX, 241-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[7], 344-view.scrollX, 306-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[8], 285-view.scrollX, 336-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[15], 450-view.scrollX, 256-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[10], 368-view.scrollX, 171-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[9], 460-view.scrollX, 216-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[14], 480-view.scrollX, 216-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[5], 468-view.scrollX, 220-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[12], 240-view.scrollX, 270-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[4], 310-view.scrollX, 300-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[6], 320-view.scrollX, 308-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[13], 380-view.scrollX, 330-view.scrollY);

                        // Cars 3 and 4 are drawn after the people and stage pieces above, so they
                        // pass in front of them.
                        view.drawImageIfVisible(gr, view.carImages[3], view.carX[3]-view.scrollX, view.carY[3]-view.scrollY);
                        view.drawImageIfVisible(gr, view.carImages[1], view.carX[4]-view.scrollX, view.carY[4]-view.scrollY);

                        view.drawStage(gr, 6, 365-view.scrollX, 261-view.scrollY);

                        view.drawStage(gr, 1, 182-view.scrollX, 332-view.scrollY);

                        // The walker moves one quarter-pixel down and two left each frame. From
                        // its level 0 start (1216,720, pixel 304,180) it reaches walkerY 1080
                        // after 360 frames.
                        if (view.walkerY[0] < 1080) {
                            view.walkerY[0]++;
                            view.walkerX[0] -= 2;
                        } else {
                            // The restart point 1528,560 is pixel 382,140, up and to the right of
                            // the path's end, so the walker walks the same diagonal again.
                            view.walkerX[0] = 1528;
                            view.walkerY[0] = 560;
                        }

                        // ((frameCounter>>2) & 7) <= 3 holds for 16 of every 32 frames; during
                        // those, images 0, 1 and 2 cycle with a new one every 4 frames, and for
                        // the other 16 frames image 2 is held.
                        if (((view.frameCounter>>2) & 7) <= 3) {
                            gr.drawImage(view.peopleImages[((view.frameCounter>>2)%3)], 295-view.scrollX, 308-view.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            gr.drawImage(view.peopleImages[2], 295-view.scrollX, 308-view.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                        }

                        // frameCounter runs from 0 to 999 and then starts again at 0, so it never
                        // overflows.
                        if (view.frameCounter >= 999) {
                            view.frameCounter = 0;
                        } else {
                            view.frameCounter ++;
                        }

                        // All five cars move 2 pixels left and 1 down per frame. carX and carY for
                        // this level are set with five entries when the level is chosen, which
                        // matches this loop bound.
                        for (int i = 0; i < 5; i++) {
                            // A car keeps moving while it is right of x 60 and above y 380;
                            // otherwise it jumps 400 right and 200 up, back onto the same 2:1
                            // diagonal. For example 59,251 jumps to 459,51.
                            if (view.carX[i] > 60 && view.carY[i] < 380) {
                                view.carX[i] -= 2;
                                view.carY[i] += 1;
                            } else {
                                view.carX[i] += 400;
                                view.carY[i] -= 200;
                            }
                        }
                        break;
                    // Level 1: a wider scene with four block grids, the board inside the grid at
                    // +281,+76, and two animated people.
                    case 1:
                        gr.setColor(0x6e6e6e);
                        gr.fillRect(0, 0, view.screenWidth, view.screenHeight);

                        gr.setClip(0, 0, view.screenWidth, view.screenHeight);

                        gr.setColor(0xdbdb00);
                        gr.drawLine(518-view.scrollX, 155-view.scrollY, 666-view.scrollX, 80-view.scrollY);
                        gr.drawLine(489-view.scrollX, 168-view.scrollY, 340-view.scrollX, 242-view.scrollY);
                        gr.drawLine(304-view.scrollX, 260-view.scrollY, 157-view.scrollX, 333-view.scrollY);
                        gr.drawLine(201-view.scrollX, 348-view.scrollY, 480-view.scrollX, 208-view.scrollY);

                        SceneRenderer.drawWhiteStreaks(gr, 482-view.scrollX, 150-view.scrollY, true);
                        SceneRenderer.drawWhiteStreaks(gr, 545-view.scrollX, 138-view.scrollY, false);
                        SceneRenderer.drawWhiteStreaks(gr, 516-view.scrollX, 486-view.scrollY, false);

                        SceneRenderer.drawWhiteStreak(gr, 580-view.scrollX, 129-view.scrollY, false);
                        SceneRenderer.drawWhiteStreak(gr, 148-view.scrollX, 195-view.scrollY, false);
                        SceneRenderer.drawWhiteStreak(gr, 405-view.scrollX, 217-view.scrollY, false);

                        SceneRenderer.drawWhiteStreak(gr, 260-view.scrollX, 288-view.scrollY, false);

                        SceneRenderer.drawWhiteStreak(gr, 459-view.scrollX, 137-view.scrollY, true);
                        SceneRenderer.drawWhiteStreak(gr, 271-view.scrollX, 255-view.scrollY, true);
                        SceneRenderer.drawWhiteStreak(gr, 236-view.scrollX, 390-view.scrollY, true);
                        SceneRenderer.drawWhiteStreak(gr, 404-view.scrollX, 475-view.scrollY, true);
                        SceneRenderer.drawWhiteStreak(gr, 587-view.scrollX, 185-view.scrollY, true);

                        view.drawStage(gr, 1, 362-view.scrollX, -32-view.scrollY);
                        view.drawStage(gr, 1, 182-view.scrollX, 58-view.scrollY);
                        view.drawStage(gr, 1, 0-view.scrollX, 148-view.scrollY);

                        view.drawImageIfVisible(gr, view.carImages[0], view.carX[0]-view.scrollX, view.carY[0]-view.scrollY);
                        view.drawImageIfVisible(gr, view.carImages[3], view.carX[1]-view.scrollX, view.carY[1]-view.scrollY);
                        view.drawImageIfVisible(gr, view.carImages[0], view.carX[2]-view.scrollX, view.carY[2]-view.scrollY+2);

                        view.drawImageIfVisible(gr, view.carImages[6], 237-view.scrollX, 206-view.scrollY);

                        view.drawImageIfVisible(gr, view.carImages[6], 626-view.scrollX+10, 180-view.scrollY+25);

                        view.drawStage(gr, 1, 560-view.scrollX, 49-view.scrollY);

                        view.drawBuilding(gr, 4, 485-view.scrollX, 150-view.scrollY + 34);
                        view.drawBuilding(gr, 17, 485-view.scrollX + 80, 150-view.scrollY);
                        view.drawBuilding(gr, 5, 485-view.scrollX + 100, 150-view.scrollY + 59);

                        view.drawStage(gr, 5, 738-view.scrollX, 170-view.scrollY);

                        view.drawStage(gr, 1, 630-view.scrollX, 171-view.scrollY);

                        //block
                        final int startX3 = 181-view.scrollX;
                        final int startY3 = 197-view.scrollY;
                        // Four block grids sit around a cross shape; the board cells at startX3 +
                        // 288, startY3 + 19 fall inside the grid drawn at +281,+76.
                        view.drawBlockGrid(gr, startX3 + 22, startY3 + 76);
                        view.drawBlockGrid(gr, startX3 + 281, startY3 + 76);
                        view.drawBlockGrid(gr, startX3 + 152, startY3 + 11);
                        view.drawBlockGrid(gr, startX3 + 152, startY3 + 141);

                        // The same state 8 choice between the blast drawing and the plain cells as
                        // in level 0.
                        if (view.board.state == 8) {
                            view.drawBoardWithBlast(gr, view.board.cellStates, startX3 + 288, startY3 + 19);
                        } else {
                            view.drawBoardCells(gr, view.board.cellStates, startX3 + 288, startY3 + 19);
                        }

                        view.drawImageIfVisible(gr, view.carImages[6], 276-view.scrollX, 403-view.scrollY);

                        view.drawStage(gr, 3, 0-view.scrollX, 351-view.scrollY);
                        view.drawStage(gr, 1, 181-view.scrollX, 424-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[4], 231-view.scrollX, 315-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[12], 246-view.scrollX, 261-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[13], 280-view.scrollX, 237-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[4], 300-view.scrollX, 202-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[13], 293-view.scrollX, 290-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[9], 345-view.scrollX, 259-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[3], 281-view.scrollX, 426-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[6], 324-view.scrollX, 396-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[14], 360-view.scrollX, 418-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[14], 650-view.scrollX, 240-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[14], 637-view.scrollX, 395-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[15], 520-view.scrollX, 192-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[5], 375-view.scrollX, 192-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[10], 389-view.scrollX, 238-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[11], 446-view.scrollX, 210-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[8], 396-view.scrollX, 432-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[7], 481-view.scrollX, 468-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[4], 556-view.scrollX, 227-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[9], 612-view.scrollX, 234-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[8], 638-view.scrollX, 224-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[12], 648-view.scrollX, 278-view.scrollY);

                        view.drawImageIfVisible(gr, view.peopleImages[12], 740-view.scrollX, 351-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[13], 700-view.scrollX, 301-view.scrollY);
                        view.drawImageIfVisible(gr, view.peopleImages[4], 677-view.scrollX, 379-view.scrollY);

                        // Both animated people share the 16-of-32-frame rule from level 0.
                        if (((view.frameCounter>>2) & 7) <= 3) {
                            gr.drawImage(view.peopleImages[((view.frameCounter>>2)%3)], 590-view.scrollX, 432-view.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                            // Adding 5 to frameCounter before the shift puts the second person's
                            // frame cycle out of step with the first: at frameCounter 0 the first
                            // shows image 0 and the second image 1.
                            gr.drawImage(view.peopleImages[(view.frameCounter+5>>2)%3], 283-view.scrollX, 386-view.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            gr.drawImage(view.peopleImages[2], 590-view.scrollX, 432-view.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                            gr.drawImage(view.peopleImages[2], 283-view.scrollX, 386-view.scrollY, Graphics.BOTTOM | Graphics.LEFT);
                        }

                        // The same quarter-pixel walker and parity-based sprite choice as in level
                        // 0.
                        if ((view.walkerX[0]>>2&1) == 0) {
                            view.drawImageIfVisible(gr, view.peopleImages[13], (view.walkerX[0]>>2) -view.scrollX, (view.walkerY[0]>>2) -view.scrollY);
                        } else {
                            view.drawImageIfVisible(gr, view.peopleImages[16], (view.walkerX[0]>>2)-view.scrollX-1, (view.walkerY[0]>>2)-view.scrollY);
                        }

                        // From its level 1 start (2560,1620, pixel 640,405) the walker reaches
                        // walkerY 2000 after 380 frames.
                        if (view.walkerY[0] < 2000) {
                            view.walkerY[0]++;
                            view.walkerX[0] -= 2;
                        } else {
                            // Unlike level 0 the restart is relative: 1400 right and 700 up in
                            // quarter-pixels, which is 350 by 175 pixels back along the same 2:1
                            // path.
                            view.walkerX[0] += 1400;
                            view.walkerY[0] -= 700;
                        }

                        view.drawImageIfVisible(gr, view.carImages[5], view.carX[3]-view.scrollX, view.carY[3]-view.scrollY);
                        view.drawImageIfVisible(gr, view.carImages[1], view.carX[4]-view.scrollX, view.carY[4]-view.scrollY);

                        view.drawStage(gr, 6, 719-view.scrollX, 320-view.scrollY);
                        view.drawStage(gr, 1, 531-view.scrollX, 397-view.scrollY);

                        if (view.frameCounter >= 999) {
                            view.frameCounter = 0;
                        } else {
                            view.frameCounter ++;
                        }

                        // Level 1 cars wrap at x 150 or y 490 and jump 500 right and 250 up, again
                        // along a 2:1 diagonal.
                        for (int i = 0; i < 5; i++){
                            if (view.carX[i] > 150 && view.carY[i] < 490) {
                                view.carX[i] -= 2;
                                view.carY[i] += 1;
                            } else {
                                view.carX[i] += 500;
                                view.carY[i] -= 250;
                            }
                        }
                        break;
                    // Level 2 is drawn entirely by drawScene; no car, walker or frame counter is
                    // advanced in this canvas for it.
                    case 2:
                        view.drawScene(gr);
                        break;
                }

                // The status panel is drawn over every level; outcome selects the face image and
                // frames feeds the timer.
                final int outcome = view.board.outcome,
                        minesLeft = view.board.mineCount - view.board.flagsPlaced,
                        frames = view.board.frames;

                gr.drawImage(view.panelBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                // Only outcomes 0, 1 and 2 have a face image; other values leave the panel without
                // one.
                switch (outcome) {
                    case 0:
                    case 1:
                    case 2: gr.drawImage(view.panelImages[outcome], 81, 3, Graphics.TOP | Graphics.LEFT); break;
                    default: break;
                }

                // Two digits are shown, ones at x 50 and tens at x 43, so a count of 100 or more
                // shows only its last two digits.
                if (minesLeft >= 0) {
                    view.drawNumberImage(gr, minesLeft % 10, 50, 6);
                    view.drawNumberImage(gr, (minesLeft / 10) % 10, 43, 6);
                } else {
                    // A negative count (more flags than mines) gets a 6-pixel minus bar at x 43,
                    // and the digits move 7 pixels right. Ten mines with twelve flags give -2: the
                    // bar, 0 at x 50 and 2 at x 57.
                    gr.setColor(0);
                    gr.fillRect(43, 9, 6, 1);
                    view.drawNumberImage(gr, -minesLeft % 10, 57, 6);
                    view.drawNumberImage(gr, (-minesLeft / 10) % 10, 50, 6);
                }

                // Three digits taken from frames / 25, drawn right-aligned 30 pixels from the
                // right edge, ones first. For frames = 1337, 1337/25 = 53 gives digits 3, 5 and 0.
                if (frames >= 0) {
                    view.drawNumberImage(gr, (frames / 25) % 10, view.screenWidth - view.numberImages[0].getWidth() - 30, 6);
                    view.drawNumberImage(gr, (frames / 250) % 10, view.screenWidth - (view.numberImages[0].getWidth() << 1) - 30, 6);
                    view.drawNumberImage(gr, (frames / 2500) % 10, view.screenWidth - view.numberImages[0].getWidth() * 3 - 30, 6);
                }

                break;
            // Win or lose image, picked by board.state 9 or 10.
            case 5:
                if(view.winImage != null){
                    // A board.state other than 9 or 10 draws nothing here.
                    switch (view.board.state) {
                        case 9:
                            gr.drawImage(view.winImage,view.screenWidth/2, view.screenHeight/2, view.anchor);
                            break;
                        case 10: gr.drawImage(view.loseImage,view.screenWidth/2, view.screenHeight/2, view.anchor);
                            break;
                    }
                }else{
                    // When winImage is null this pass only releases the scene, menu and score
                    // digit images and asks for a collection; nothing is drawn.
                    view.clearBuildings();
                    view.menuBackground = null;
                    view.mapBackground = null;
                    for(int i =0; i<10;i++)
                        view.scoreNumbers[i] = null;
                    view.blockImage = null;
                    System.gc();
                }	break;
            // Level selection: the two arrows sit 30 pixels outside the left and right third
            // lines, and flags.selected (0 to 2) picks the icon and label image.
            case 6:
                gr.drawImage(view.selectLevelBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                gr.drawImage(view.leftArrow, view.screenWidth/3 - 30, view.screenHeight/2, view.anchor);
                gr.drawImage(view.rightArrow, (view.screenWidth<<1)/3 + 30, view.screenHeight/2, view.anchor);
                // A selected value outside 0 to 2 shows only the background and the arrows; state
                // 11 in keyPressed keeps the value within that range.
                switch (view.flags.selected) {
                    case 0: {
                        gr.drawImage(view.levelIcon1, view.screenWidth/2, view.screenHeight/2, view.anchor);
                        gr.drawImage(view.levelImages[0], view.screenWidth/2, view.screenHeight-60, view.anchor);
                    }
                    break;
                    case 1: {
                        gr.drawImage(view.levelIcon2, view.screenWidth/2, view.screenHeight/2, view.anchor);
                        gr.drawImage(view.levelImages[1], view.screenWidth/2, view.screenHeight-60, view.anchor);
                    }
                    break;
                    case 2: {
                        gr.drawImage(view.levelIcon3, view.screenWidth/2, view.screenHeight/2, view.anchor);
                        gr.drawImage(view.levelImages[2], view.screenWidth/2, view.screenHeight-60, view.anchor);
                    }
                    break;
                }
                break;
            // Win summary: a fixed message and the final time taken from board.frames.
            case 7:
                view.drawMenuBackground(gr);
                view.midlet.font.drawText(gr, "Well Done!", view.screenWidth/2, 70, view.anchor);
                view.midlet.font.drawText(gr, "You deactivated all", view.screenWidth/2, 70+12, view.anchor);
                view.midlet.font.drawText(gr, "the bombs and have", view.screenWidth/2, 70+24, view.anchor);
                view.midlet.font.drawText(gr, "saved the day!", view.screenWidth/2, 70+36, view.anchor);

                view.midlet.font.drawText(gr, "Total Score", view.screenWidth/2, 122, view.anchor);

                gr.setColor(0xffffff);
                gr.drawRect(view.screenWidth/2 - 47, 140, 94, 40);


                // The first score digit image is loaded here when it is missing, because its width
                // sets the spacing of the three digits below.
                if (view.scoreNumbers[0] == null) {
                    view.scoreNumbers[0] = SceneRenderer.loadImage("/scoreNum/0.png");
                }

                // The same three digits as the panel timer (frames / 25, / 250, / 2500), spaced
                // one digit width plus 8 pixels either side of the centre.
                view.drawScoreDigit(gr, (view.board.frames/25)%10, view.screenWidth/2 - view.scoreNumbers[0].getWidth() - 8, 160);
                view.drawScoreDigit(gr, (view.board.frames/250)%10, view.screenWidth/2, 160);
                view.drawScoreDigit(gr, (view.board.frames/2500)%10, view.screenWidth/2 + view.scoreNumbers[0].getWidth() + 8, 160);
                break;
            // A wrapped scoreNote with Yes(*) and No(#) labels; state 13 in keyPressed handles the
            // answer.
            case 8:
                view.drawMenuBackground(gr);
                view.drawWrappedText(gr, view.scoreNote, 50,16, 6, 130, view.midlet.font);
                view.midlet.font.drawText(gr, "Yes(*)", 40, view.screenHeight-30, view.anchor);
                view.midlet.font.drawText(gr, "No(#)", view.screenWidth - 30, view.screenHeight-30, view.anchor);
                break;
            case 9://draw help
                view.drawMenuBackground(gr);
                view.midlet.font.drawText(gr, "Instructions", view.screenWidth/2, 45, view.anchor);
                view.drawWrappedText(gr, view.helpText, 80, 16, 10, 150, view.midlet.font);
                view.midlet.font.drawText(gr, "Back(#)", view.screenWidth - 40, view.screenHeight-40, view.anchor);
                break;
            // High score table with names in the left third and times in the right third.
            case 10://draw score

                view.drawMenuBackground(gr);

                // Each row sits at 135 + 22 * i, so row 0 is at y 135 and row 4 at y 223.
                for (int i = 0; i < 5; i++) {
                    // A stored time of 999 prints as xxx instead of the number.
                    if(view.board.highScores.times[i] == 999)
                        view.midlet.font.drawText(gr, "xxx", (view.screenWidth<<1)/3, 125 + i*22 - 40 +10+ 40, view.anchor);
                    else
                        view.midlet.font.drawText(gr, String.valueOf(view.board.highScores.times[i]), (view.screenWidth<<1)/3, 125 + i*22 - 40 +10+ 40, view.anchor);
                }
                // The names are drawn in a second pass over the same five row positions.
                for (int i = 0; i < 5; i++) {
                    view.midlet.font.drawText(gr, String.valueOf(view.board.highScores.names[i]), view.screenWidth/3, 125 + i*22 - 40 +10+ 40, view.anchor);
                }

                view.midlet.font.drawText(gr, "Name", view.screenWidth/3, 115, view.anchor);
                view.midlet.font.drawText(gr, "Score", (view.screenWidth<<1)/3, 115, view.anchor);

                view.midlet.font.drawText(gr, "TOP 5", view.screenWidth/2, 82, view.anchor);
                view.midlet.font.drawText(gr, "Back(#)", view.screenWidth - 40, view.screenHeight-40, view.anchor);
                break;
            // The scoreNote again, with different wrap values and Continue(*) and Back(#) labels,
            // matching state 15 in keyPressed.
            case 11:
                view.drawMenuBackground(gr);
                view.drawWrappedText(gr, view.scoreNote, 130, 16, 6, 150, view.midlet.font);
                view.midlet.font.drawText(gr, "Continue(*)", 50, view.screenHeight-40, view.anchor);
                view.midlet.font.drawText(gr, "Back(#)", view.screenWidth - 40, view.screenHeight-40, view.anchor);
                break;
            case 12:
                view.drawMenuBackground(gr);
                view.drawWrappedText(gr, view.storyText, 70, 16, 10, 150, view.midlet.font);
                break;
            // About page: a heading, the wrapped promoText and a Back(#) label.
            case 91://draw promo
                view.drawMenuBackground(gr);
                view.midlet.font.drawText(gr, "About", view.screenWidth/2, 55, view.anchor);

                view.drawWrappedText(gr, view.promoText, 85, 16, 10, 150, view.midlet.font);

                view.midlet.font.drawText(gr, "Back(#)", view.screenWidth - 40, view.screenHeight-40, view.anchor);
        }
    }

    /**
     * Converts the key to an action number, then lets the current game.state decide what that
     * action does. Most states take either a digit or its arrow or fire equivalent (8 or 12 for
     * down, 5 or 10 for select), so the result does not depend on how the device maps its keys.
     */
    public final void keyPressed(int keyCode) {
        FlagCounter flags = midlet.flags;

        // -1 means the key has no mapped action; no state handles it, so such keys do nothing.
        int action = -1;
        // Action codes: 10 fire, 11 up, 12 down, 13 left, 14 right, 0 to 9 digits, 15 and 16 for
        // the listed raw codes, 17 star, 18 pound.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                action = 11;
                break;
            case Canvas.LEFT:
                action = 13;
                break;
            case Canvas.RIGHT:
                action = 14;
                break;
            case Canvas.DOWN:
                action = 12;
                break;
            case Canvas.FIRE:
                action = 10;
                break;
            case Canvas.KEY_NUM0:
                action = 0;
                break;
            case Canvas.KEY_NUM1:
                action = 1;
                break;
            case Canvas.KEY_NUM2:
                action = 2;
                break;
            case Canvas.KEY_NUM3:
                action = 3;
                break;
            case Canvas.KEY_NUM4:
                action = 4;
                break;
            case Canvas.KEY_NUM5:
                action = 5;
                break;
            case Canvas.KEY_NUM6:
                action = 6;
                break;
            case Canvas.KEY_NUM7:
                action = 7;
                break;
            case Canvas.KEY_NUM8:
                action = 8;
                break;
            case Canvas.KEY_NUM9:
                action = 9;
                break;
            // Keys that getGameAction does not map to an arrow or fire come here and are matched
            // on the raw code.
            default:
                // Raw codes 21, -21 and -6 become action 15 and 22, -22 and -7 become action 16;
                // star and pound are also sent to these same handlers, 17 next to 15 and 18 next
                // to 16.
                if (keyCode == 21 || keyCode == -21 || keyCode == -6) {
                    action = 15;
                } else if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
                    action = 16;
                } else if (keyCode == Canvas.KEY_STAR) {
                    action = 17;
                } else if (keyCode == Canvas.KEY_POUND) {
                    action = 18;
                } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    action = keyCode - Canvas.KEY_NUM0;
                }
        }
        // flags.game.state chooses the handler; a state with no case here ignores all keys.
        switch (flags.game.state) {
            // Sound question: 15 or 17 (Yes) switches the sound on and 16 or 18 (No) skips it;
            // both go to the intro.
            case 0:
                // The Sound On label in menuItems[2] doubles as the sound setting that the menu
                // later toggles.
                if (action == 15 || action == 17) {
                    flags.game.state = 2;
                    flags.view.screenId = 2;
                    flags.game.menuItems[2] = "Sound On";
                    flags.view.playSound(0);
                } else if (action == 16 || action == 18) {
                    flags.game.state = 2;
                    flags.view.screenId = 2;
                }
                break;
            // Intro: select or 5 opens the main menu through showMainMenu.
            case 2:
                switch (action) {
                    case 5:
                    case 10:
                        flags.game.showMainMenu();
                        break;
                }
                break;
            // Main menu: up and down move flags.selected, and select runs the entry at that index.
            case 3:
                switch (action) {
                    case 8:
                    case 12:
                        // Moving down from the last entry wraps to 0.
                        flags.selected = flags.selected >= flags.game.menuItems.length-1 ? 0 : flags.selected+1;
                        break;
                    case 2:
                    case 11:
                        // Moving up from entry 0 adds length - 1 and wraps to the last entry; with
                        // seven items, 0 becomes 6.
                        flags.selected = flags.selected <= 0 ? flags.selected+(flags.game.menuItems.length-1) : flags.selected-1;
                        break;
                    case 5:
                    case 10:
                        // Entries by index: 0 new game, 1 help text pages, 2 sound toggle, 3 score
                        // table, 4 score note, 5 about page, 6 quit. States 14 and 15 handle the
                        // pages that open.
                        switch (flags.selected) {
                            case 0:
                                flags.game.resetGame();
                                break;
                            case 1:
                                flags.game.state = 14;
                                flags.view.screenId = 9;
                                break;
                            case 2:
                                // The label text is the only sound setting: Sound Off turns it on
                                // and starts the music, anything else turns it off and stops the
                                // music.
                                if (flags.game.menuItems[2].equals("Sound Off")) {
                                    flags.game.menuItems[2] = "Sound On";
                                    flags.view.playSound(0);
                                } else {
                                    flags.game.menuItems[2] = "Sound Off";
                                    flags.view.stopMusic(0);
                                }
                                break;
                            case 3:
                                flags.game.state = 14;
                                flags.view.screenId = 10;
                                break;
                            case 4:
                                flags.game.state = 15;
                                flags.view.screenId = 11;
                                break;
                            case 5:
                                flags.game.state = 14;
                                flags.view.screenId = 91;
                                break;
                            case 6:
                                flags.game.quit();
                                break;
                        }
                        break;
                }
                break;
            // Playing: cursor moves, reveal, flag and the continue menu; 16 or 18 toggles pause.
            case 4:
                // Pause toggling is checked before the paused test, so the same key can resume a
                // paused game; every other key is ignored while paused.
                if (action == 16 || action == 18) {
                    flags.game.paused = !flags.game.paused;
                    break;
                }
                if (!flags.game.paused) {
                    switch (action) {
                        case 8:
                        case 12:
                            // cellStates is indexed [col][row], so the row limit is the length of
                            // the inner arrays and the column limit is the outer length; level 2
                            // is 32 columns by 16 rows.
                            if (flags.game.cursorRow < flags.game.cellStates[0].length - 1) {
                                flags.game.cursorRow += 1;
                            }
                            break;
                        case 6:
                        case 14:
                            if (flags.game.cursorCol < flags.game.cellStates.length - 1) {
                                flags.game.cursorCol++;
                            }
                            break;
                        case 2:
                        case 11:
                            if (flags.game.cursorRow > 0) {
                                flags.game.cursorRow--;
                            }
                            break;
                        case 4:
                        case 13:
                            if (flags.game.cursorCol > 0) {
                                flags.game.cursorCol--;
                            }
                            break;
                        case 5:
                        case 10:
                            // Reveal is handed to revealCell with the cursor cell; any outcome or
                            // state change happens there.
                            flags.game.revealCell(flags.game.cursorCol, flags.game.cursorRow);
                            break;
                        // Flag toggle: 0 becomes 1 and counts a flag, 1 becomes 0 and uncounts it,
                        // 3 becomes 0 without changing any counter, and any other cell state is
                        // left unchanged.
                        case 3: {
                            final int col = flags.game.cursorCol;
                            final int row = flags.game.cursorRow;
                            switch (flags.game.cellStates[col][row]) {
                                case 0:
                                    flags.game.cellStates[col][row] = 1;
                                    flags.game.flagsPlaced++;
                                    // A cellCounts value of 9 or more marks a mine, so only flags
                                    // on mines raise correctFlags.
                                    if (flags.game.cellCounts[col][row] >= 9) {
                                        flags.game.correctFlags++;
                                        // every mine flagged and no wrong flags: the level is won
                                        if (flags.game.correctFlags == flags.game.flagsPlaced && flags.game.flagsPlaced == flags.game.mineCount) {
                                            // A win sets outcome 2 (the face in the panel) and
                                            // state 9, and clears stepCounter.
                                            flags.game.highScores.winCount++;
                                            flags.game.outcome = 2;
                                            flags.game.state = 9;
                                            flags.game.stepCounter = 0;
                                        }
                                    }
                                    break;
                                // Removing a flag from a mine also lowers correctFlags, so the two
                                // counters stay equal only while every flag is on a mine.
                                case 1:
                                    flags.game.cellStates[col][row] = 0;
                                    flags.game.flagsPlaced--;
                                    if (flags.game.cellCounts[col][row] >= 9) {
                                        flags.game.correctFlags--;
                                    }
                                    break;
                                case 3:
                                    flags.game.cellStates[col][row] = 0;
                                    break;
                            }
                            break;
                        }
                        // 15 or 17 during play opens the continue menu.
                        case 15:
                        case 17:
                            flags.game.showContinueMenu();
                            break;
                    }
                }
                break;
            // Continue menu: the same wrapping movement as the main menu, with four choices.
            case 7:
                switch (action) {
                    case 8:
                    case 12:
                        flags.selected = flags.selected >= flags.game.menuItems.length-1 ? 0 : flags.selected+1;
                        break;
                    case 2:
                    case 11:
                        flags.selected = flags.selected <= 0 ? flags.selected+(flags.game.menuItems.length-1) : flags.selected-1;
                        break;
                    case 5:
                    case 10:
                        switch (flags.selected) {
                            case 0:
                                // Resume sets the state to 4 and the screen to 4 directly, and the
                                // board is left as it was.
                                flags.game.state = 4;flags.game.screen.screenId = 4;
                                break;
                            case 1:
                                flags.game.resetGame();break;
                            case 2: flags.game.showMainMenu();break;
                            case 3: flags.game.quit();break;
                        }
                        break;
                }break;
            // After a win, select moves on to the summary screen (screenId 7) in state 12.
            case 9:
                switch (action) {
                    case 5:
                    case 10:
                        flags.game.state = 12;
                        flags.view.screenId = 7;
                        break;
                }break;
            // In state 10, select records the result in highScores, then calls showContinueMenu
            // and showMainMenu in that order.
            case 10:
                switch (action) {
                    case 5:
                    case 10:
                        flags.game.highScores.recordWin();
                        flags.game.showContinueMenu();
                        flags.game.showMainMenu();
                        break;
                }
                break;
            // Level selection: left and right wrap flags.selected through 0 to 2, and select
            // builds the chosen level.
            case 11:
                switch (action) {
                    case 6:
                    case 14:
                        flags.selected = flags.selected >= 2 ? 0 : flags.selected+1;
                        break;
                    case 4:
                    case 13:
                        flags.selected = flags.selected <= 0 ? 2 : flags.selected-1;
                        break;
                    // Counters and the outcome are cleared before the arrays are replaced, so the
                    // panel starts at zero for the new board.
                    case 5:
                    case 10:
                        flags.game.outcome = 0;
                        flags.game.frames = 0;
                        flags.game.flagsPlaced = 0;
                        flags.game.correctFlags = 0;
                        // selected becomes the level, which paint uses to choose the scene branch.
                        flags.game.level = flags.selected;
                        switch (flags.game.level) {
                            case 0:
                                flags.game.screen.scrollX = 230;
                                flags.game.screen.scrollY = 100;
                                flags.game.screen.carX = new int[]{305, 236, 167, 386, 448};
                                flags.game.screen.carY = new int[]{159, 196, 220, 293, 235};
                                flags.game.screen.walkerX = new int[]{1216};
                                flags.game.screen.walkerY = new int[]{720};
                                // Level 0 is 8x8 with 10 mines, level 1 is 16x16 with 40, level 2
                                // is 32 columns by 16 rows with 99; new arrays start at all zeros
                                // before resetCells runs.
                                flags.game.cellStates = new int[8][8];
                                flags.game.cellCounts = new int[8][8];
                                flags.game.mineCount = 10;
                                flags.game.cursorCol = 0;
                                flags.game.cursorRow = 0;
                                flags.game.posX = 86;
                                flags.game.posY = 47;
                                flags.game.resetCells(8, 8);
                                break;
                            case 1:
                                flags.game.screen.scrollX = 380;
                                flags.game.screen.scrollY = 110;
                                flags.game.screen.carX = new int[]{450, 350, 208, 740, 540};
                                flags.game.screen.carY = new int[]{180, 226, 297, 360, 443};
                                flags.game.screen.walkerX = new int[]{2560};
                                flags.game.screen.walkerY = new int[]{1620};
                                flags.game.cellStates = new int[16][16];
                                flags.game.cellCounts = new int[16][16];
                                flags.game.mineCount = 40;
                                flags.game.cursorCol = 0;
                                flags.game.cursorRow = 0;
                                flags.game.posX = 89;
                                flags.game.posY = 106;
                                flags.game.resetCells(16, 16);
                                break;
                            // Level 2 sets only two cars and no walker, since its scene is drawn
                            // by drawScene instead of the level 0 and 1 branches.
                            case 2:
                                flags.game.screen.carX = new int[]{277, 382};
                                flags.game.screen.carY = new int[]{265, 201};
                                flags.game.screen.scrollX = 410;
                                flags.game.screen.scrollY = 130;
                                flags.game.cellStates = new int[32][16];
                                flags.game.cellCounts = new int[32][16];
                                flags.game.mineCount = 99;
                                flags.game.cursorCol = 0;
                                flags.game.cursorRow = 0;
                                flags.game.posX = 118;
                                flags.game.posY = 84;
                                flags.game.resetCells(32, 16);
                                break;
                        }
                        // place each mine on a random cell that holds none yet and count it on its neighbours
                        for (int i = 0; i < flags.game.mineCount; i++) {
                            // Column and row are drawn separately from the random generator and
                            // reduced into range with Math.abs and %.
                            int col = Math.abs(flags.game.random.nextInt()) % flags.game.cellStates.length;
                            int row = Math.abs(flags.game.random.nextInt()) % flags.game.cellStates[0].length;
                            // Redrawing until the cell is not a mine ensures mineCount distinct
                            // mines. The loop ends only while free cells remain, which holds here
                            // because each level has fewer mines than cells.
                            while (flags.game.cellCounts[col][row] >= 9) {
                                col = Math.abs(flags.game.random.nextInt()) % flags.game.cellStates.length;
                                row = Math.abs(flags.game.random.nextInt()) % flags.game.cellStates[0].length;
                            }
                            // 9 marks a mine, matching the >= 9 tests used by the flag handler.
                            flags.game.cellCounts[col][row] = 9;
                            // All eight neighbours are passed as they are, so at a border
                            // incrementCell is given coordinates such as -1 or the grid width.
                            flags.game.incrementCell(col - 1, row - 1);
                            flags.game.incrementCell(col, row - 1);
                            flags.game.incrementCell(col + 1, row - 1);
                            flags.game.incrementCell(col - 1, row);
                            flags.game.incrementCell(col + 1, row);
                            flags.game.incrementCell(col - 1, row + 1);
                            flags.game.incrementCell(col, row + 1);
                            flags.game.incrementCell(col + 1, row + 1);
                        }
                        // State 18 has no key handler here, so keys are ignored until something
                        // else changes the state.
                        flags.game.state = 18;
                        flags.game.stepCounter = 0;
                        flags.game.screen.screenId = 4;
                        break;
                }
                break;
            // Summary screen: select goes to the score note (screenId 8) in state 13.
            case 12:
                switch (action) {
                    case 5:
                    case 10:
                        flags.game.state = 13;
                        flags.view.screenId = 8;
                        break;
                }break;
            // Score note question: 15 or 17 and 16 or 18 both call showScoreScreen(2), while
            // select does nothing.
            case 13:
                switch (action) {
                    case 5:
                    case 10:
                        break;
                    case 15:
                    case 17:
                        flags.game.showScoreScreen(2);
                        break;
                    case 16:
                    case 18:
                        flags.game.showScoreScreen(2);
                        break;
                }break;
            // Help, score and about pages: up and down change the page, and select or 16 or 18
            // returns to the main menu.
            case 14:
                switch (action) {
                    case 8:
                    case 12:
                        flags.nextPage();
                        break;
                    case 2:
                    case 11:
                        flags.previousPage();
                        break;
                    case 5:
                    case 10:
                    case 16:
                    case 18:
                        flags.game.state = 3;
                        flags.view.screenId = 3;
                        // The page index is reset so the next text screen opens at its first page.
                        flags.view.pageIndex = 0;
                        break;
                }break;
            // Score note from the menu: select, 15 or 17 call showScoreScreen(0); 16 or 18 return
            // to the main menu.
            case 15:
                switch (action) {
                    case 5:
                    case 10:
                    case 15:
                    case 17:
                        flags.game.showScoreScreen(0);
                        break;
                    case 16:
                    case 18:
                        flags.game.state = 3;
                        flags.view.screenId = 3;
                        break;
                }break;
            // Paged text before level selection; select opens level selection with the first level
            // selected.
            case 16:
                switch (action) {
                    case 8:
                    case 12:
                        flags.nextPage();
                        break;
                    case 2:
                    case 11:
                        flags.previousPage();
                        break;
                    case 5:
                    case 10:
                        flags.game.state = 11;
                        flags.selected = 0;
                        flags.view.screenId = 6;
                        flags.view.pageIndex = 0;
                        break;
                }
        }
    }

    /**
     * Requests a repaint, then sleeps 80 ms, so paint and the animation it carries run at most
     * about 12 times a second.
     */
    public final void run() {
        while (!midlet.exiting) {
            this.repaint();

            try {
                // An exception from sleep is printed and the loop goes on, so only midlet.exiting
                // can end the thread.
                Thread.sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the canvas becomes visible again.
     */
    public final void showNotify() {
        // The game is unpaused only when hideNotify paused it, so a pause the player chose stays
        // in place after the canvas returns.
        if (midlet.pausedOnHide == 1) {
            midlet.game.paused = false;
            midlet.pausedOnHide = 0;
        }
        // Music restarts on any screen except the game screen, and only while the sound label
        // reads Sound On.
        if (midlet.view.screenId != 4 && midlet.game.mainMenu[2].equals("Sound On")) {
            midlet.view.playSound(0);
        }
    }

    /**
     * Called when the canvas is hidden.
     */
    public final void hideNotify() {
        // MicroEmulator also calls it after showNotify when the canvas is made current again
        if (isShown()) {
            return;
        }
        // Music is stopped on every screen except the game screen.
        if(midlet.view.screenId != 4)
            midlet.view.stopMusic(0);
        // pausedOnHide records that this hide caused the pause, so showNotify undoes it and leaves
        // an earlier pause alone.
        if (!midlet.game.paused) {
            midlet.pausedOnHide = 1;
            midlet.game.paused = true;
        }
    }


}
