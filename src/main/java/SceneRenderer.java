/*
 * Draws the game's city view and plays its sounds. The constructor loads the fixed images. Digit,
 * stage and building images are loaded on first draw and kept in their arrays. drawScene paints
 * the map back to front, shifting each map coordinate by scrollX and scrollY. It takes the
 * minefield, cursor and game state from board, which must be set before drawScene or playSound
 * runs. drawBoardCells also writes the cursor's screen position back into board. drawWrappedText
 * reads pageIndex and sets pageCount, so paging acts on the count left by the last paint.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Only one-shot sound players get this listener, so it can close them once they have played; the
 * looping music player is closed by stopMusic instead.
 */
final class SceneRenderer implements PlayerListener { // images, texts, map pieces, minefield and sounds

    MineSweeper_M2 midlet;
    /**
     * Not set by the constructor; drawScene, the board drawing methods and playSound all
     * dereference it.
     */
    GameEngine board;
    FlagCounter flags;
    int screenWidth = 240,
            screenHeight = 320;
    int screenId = 1; // the screen GameCanvas.paint draws: 1 is the loading bar
    /**
     * Centre anchor used by drawWrappedText and drawScoreDigit.
     */
    int anchor = Graphics.HCENTER | Graphics.VCENTER;
    int menuTop;
    /**
     * Map offset of the view: a map point (mx, my) is drawn at (mx - scrollX, my - scrollY).
     */
    int scrollX, scrollY;
    /**
     * Advanced once per drawScene and reset after reaching 999, so it stays within 0 to 999.
     */
    int frameCounter = 0;
    /**
     * pageCount holds the zero-based index of the last page, not the number of pages: 9 rows at 4
     * lines per page give (9 - 1) / 4 = 2, so pages 0 to 2.
     */
    int pageIndex = 0, pageCount = 0;
    /**
     * Car positions in map coordinates, set outside this class; drawScene reads and moves entries
     * 0 and 1, so each array needs at least two.
     */
    int[] carX, carY, walkerX, walkerY;

    Image soundIcon, loadingImage, mapBackground, menuBackground, button0, button1,
            panelBackground, winImage, loseImage, blockImage, selectLevelBackground,
            leftArrow, rightArrow, levelIcon1, levelIcon2, levelIcon3;
    Image[] carImages = new Image[7];
    Image[] peopleImages = new Image[17];
    Image[] panelImages = new Image[3];
    Image[] numberImages = new Image[10];
    /**
     * Filled on demand by drawScoreDigit.
     */
    Image[] scoreNumbers = new Image[10];
    Image[] levelImages = new Image[3];
    /**
     * Filled on demand by drawStage and drawBuilding; clearBuildings empties the building cache,
     * so those images load again on next use.
     */
    private Image[] stageImages = new Image[7];
    private Image[] buildingImages = new Image[18];
    /**
     * Holds only the looping track started by playSound(0), so that stopMusic can end it.
     */
    private Player music;

    String helpText = "Find the bombs hidden in the city block. Move with 2, 4, 6, 8 or the arrows. "
            + "5 or fire opens a cell: its number tells how many bombs touch it. 3 puts or takes away a flag. "
            + "Flag every bomb, and no other cell, to win. Opening a bomb loses the game. "
            + "# pauses, * opens the game menu. The timer runs while you play: the faster, the better.";
    String storyText = "A bomber has hidden bombs under the streets of the city and is waiting for the rush hour. "
            + "The police have closed the blocks around them, but nobody there knows where the bombs are. "
            + "You are the only one who can find them all in time. Pick your block and clear it. Good luck!";
    String promoText = "MineSweeper M2 by Sampleware. Classic minesweeper on the streets of a city, "
            + "on three levels: 8x8 with 10 bombs, 16x16 with 40 and 32x16 with 99.";
    String scoreNote = "Your score is sent to and read from the online Global Scorecard. "
            + "This needs a network connection and may cost you data charges. Go on?";

    /**
     * Loads the fixed images eagerly; an image that fails to load is left null by loadImage and
     * fails later when drawn.
     */
    SceneRenderer(MineSweeper_M2 midlet) {
        this.midlet = midlet;
        soundIcon = loadImage("/sound.png");
        loadingImage = loadImage("/loading.png");
        menuBackground = loadImage("/menu.png");
        button0 = loadImage("/button0.png");
        button1 = loadImage("/button1.png");
        panelBackground = loadImage("/panel.png");
        winImage = loadImage("/win.png");
        loseImage = loadImage("/lose.png");
        blockImage = loadImage("/block.png");
        selectLevelBackground = loadImage("/select.png");
        leftArrow = loadImage("/left.png");
        rightArrow = loadImage("/right.png");
        levelIcon1 = loadImage("/level1.png");
        levelIcon2 = loadImage("/level2.png");
        levelIcon3 = loadImage("/level3.png");
        for (int i = 0; i < carImages.length; i++) {
            carImages[i] = loadImage("/car" + i + ".png");
        }
        for (int i = 0; i < peopleImages.length; i++) {
            peopleImages[i] = loadImage("/people" + i + ".png");
        }
        // panelImages and levelImages both hold three entries, so one loop fills both.
        for (int i = 0; i < panelImages.length; i++) {
            panelImages[i] = loadImage("/face" + i + ".png");
            levelImages[i] = loadImage("/levelname" + i + ".png");
        }
        for (int i = 0; i < numberImages.length; i++) {
            numberImages[i] = loadImage("/num" + i + ".png");
        }
    }

    /**
     * Loads a resource image by absolute path; on IOException it prints the trace and returns null
     * instead of throwing, so callers get null.
     */
    static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException x) {
            x.printStackTrace();
            return null;
        }
    }

    final void drawMenuBackground(Graphics g) {
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Wraps text greedily, splitting only at single spaces, then draws the rows of page pageIndex
     * centred on screenWidth / 2, one every lineHeight pixels from y. With every character 6 wide
     * and width 60, "ab cde" measures 12 + 6 + 18 = 36; a next word of width 30 would reach 72, so
     * that word starts a new row.
     */
    final void drawWrappedText(Graphics g, String text, int y, int lineHeight, int lines, int width, BitmapFont font) {
        // break the text into lines no wider than width
        Vector rows = new Vector();
        String row = "";
        int rowWidth = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            int wordWidth = 0;
            for (int i = 0; i < word.length(); i++) {
                wordWidth += font.charWidth(word.charAt(i));
            }
            // A row breaks only when it already holds a word, so a word wider than width still
            // gets a row of its own instead of looping forever.
            if (rowWidth > 0 && rowWidth + font.charWidth(' ') + wordWidth > width) {
                rows.addElement(row);
                row = "";
                rowWidth = 0;
            }
            // The separating space is counted in rowWidth so the break test above matches the
            // drawn width.
            if (rowWidth > 0) {
                row += " ";
                rowWidth += font.charWidth(' ');
            }
            row += word;
            rowWidth += wordWidth;
            // Skips the space; after the last word end is text.length(), so start passes the end
            // and the loop stops.
            start = end + 1;
        }
        // The last row is always added, so even empty text gives one row and pageCount 0.
        rows.addElement(row);
        // lines must be above zero or this division throws ArithmeticException.
        pageCount = (rows.size() - 1) / lines;
        // Stops at the last row, so a short final page draws fewer lines and a pageIndex past the
        // end draws none.
        for (int i = 0; i < lines && pageIndex * lines + i < rows.size(); i++) {
            font.drawText(g, (String) rows.elementAt(pageIndex * lines + i), screenWidth / 2, y + i * lineHeight, anchor);
        }
    }

    /**
     * digit must be 0 to 9, the bounds of numberImages.
     */
    final void drawNumberImage(Graphics g, int digit, int x, int y) {
        g.drawImage(numberImages[digit], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Loads /scoreNum/<digit>.png on first use; if loading fails the slot stays null and the load
     * is tried again on the next call.
     */
    final void drawScoreDigit(Graphics g, int digit, int x, int y) {
        if (scoreNumbers[digit] == null) {
            scoreNumbers[digit] = loadImage("/scoreNum/" + digit + ".png");
        }
        g.drawImage(scoreNumbers[digit], x, y, anchor);
    }

    final void clearBuildings() {
        for (int i = 0; i < buildingImages.length; i++) {
            buildingImages[i] = null;
        }
    }

    /**
     * Skips images whose box lies wholly off screen: a 64-pixel-wide image at x = -64 ends at 0
     * and is skipped, while at x = -63 it is drawn.
     */
    final void drawImageIfVisible(Graphics g, Image img, int x, int y) {
        if (x < screenWidth && y < screenHeight && x + img.getWidth() > 0 && y + img.getHeight() > 0) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * n indexes stageImages, so it runs 0 to 6; the image is cached after its first load.
     */
    final void drawStage(Graphics g, int n, int x, int y) {
        if (stageImages[n] == null) {
            stageImages[n] = loadImage("/stage" + n + ".png");
        }
        drawImageIfVisible(g, stageImages[n], x, y);
    }

    /**
     * n runs 0 to 17, the size of buildingImages.
     */
    final void drawBuilding(Graphics g, int n, int x, int y) {
        if (buildingImages[n] == null) {
            buildingImages[n] = loadImage("/building" + n + ".png");
        }
        drawImageIfVisible(g, buildingImages[n], x, y);
    }

    /**
     * One white dash 8 pixels across and 4 down or up.
     */
    static void drawWhiteStreak(Graphics g, int x, int y, boolean down) {
        // the map's roads run at slope 1/2, down or up to the right
        g.setColor(0xffffff);
        g.drawLine(x, y, x + 8, down ? y + 4 : y - 4);
    }

    /**
     * Each dash starts 16 pixels right and 8 down or up from the last, which leaves an 8-pixel gap
     * between dashes along the road; five dashes span 72 pixels across.
     */
    static void drawWhiteStreaks(Graphics g, int x, int y, boolean down) {
        for (int i = 0; i < 5; i++) {
            drawWhiteStreak(g, x + i * 16, down ? y + i * 8 : y - i * 8, down);
        }
    }

    final void drawBlockGrid(Graphics g, int x, int y) {
        drawImageIfVisible(g, blockImage, x, y);
    }

    /**
     * Cells are indexed [col][row], so cells.length is the column count and cells[0] must exist;
     * cell (2, 1) with x = 100 and y = 50 gets its box at left 116, top 74.
     */
    final void drawBoardCells(Graphics g, int[][] cells, int x, int y) {
        // cell (col, row) is a 32x16 diamond whose box starts at x + (col - row) * 16, y + (col + row) * 8
        for (int col = 0; col < cells.length; col++) {
            for (int row = 0; row < cells[0].length; row++) {
                int left = x + (col - row) * 16;
                int top = y + (col + row) * 8;
                // Culls cells whose 32 by 16 box lies wholly off screen.
                if (left >= screenWidth || top >= screenHeight || left + 32 <= 0 || top + 16 <= 0) {
                    continue;
                }
                // State 1 is drawn red and state 2 light grey; the tests set 1 by flagging with
                // key 3 and 2 by opening a cell. Any other state gets the closed grey.
                switch (cells[col][row]) {
                    case 1:
                        g.setColor(0xd02020);
                        break;
                    case 2:
                        g.setColor(0xe8e8e8);
                        break;
                    default:
                        g.setColor(0x9a9a9a);
                }
                // Two triangles sharing the horizontal diagonal fill the upper and lower halves of
                // the diamond.
                g.fillTriangle(left, top + 8, left + 16, top, left + 32, top + 8);
                g.fillTriangle(left, top + 8, left + 16, top + 16, left + 32, top + 8);
                // Only the two upper edges are outlined, because a cell's lower edges coincide
                // with the upper edges of cells (col + 1, row) and (col, row + 1) and are drawn by
                // those cells.
                g.setColor(0x404040);
                g.drawLine(left, top + 8, left + 16, top);
                g.drawLine(left + 16, top, left + 32, top + 8);
                // Counts are drawn only on opened cells with at least one neighbouring mine, in
                // the default font.
                if (cells[col][row] == 2 && board.cellCounts[col][row] > 0) {
                    g.drawString(String.valueOf(board.cellCounts[col][row]), left + 16, top + 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // Writes the cursor's box corner back into board even when it is off screen; the tests
        // read posX and posY after a paint.
        board.posX = x + (board.cursorCol - board.cursorRow) * 16;
        board.posY = y + (board.cursorCol + board.cursorRow) * 8;
        g.setColor(0xffff00);
        // The second pass, one pixel inward, makes the yellow cursor outline two pixels thick.
        for (int i = 0; i < 2; i++) {
            g.drawLine(board.posX + i, board.posY + 8, board.posX + 16, board.posY + i);
            g.drawLine(board.posX + 16, board.posY + i, board.posX + 32 - i, board.posY + 8);
            g.drawLine(board.posX + 32 - i, board.posY + 8, board.posX + 16, board.posY + 16 - i);
            g.drawLine(board.posX + 16, board.posY + 16 - i, board.posX + i, board.posY + 8);
        }
    }

    /**
     * Used while board.state is 8. Draws the board, then a black 10-pixel disc centred on every
     * cell whose count is 9 or more, which is the mine marker the tests count, then the blast.
     */
    final void drawBoardWithBlast(Graphics g, int[][] cells, int x, int y) {
        drawBoardCells(g, cells, x, y);
        g.setColor(0);
        for (int col = 0; col < cells.length; col++) {
            for (int row = 0; row < cells[0].length; row++) {
                if (board.cellCounts[col][row] >= 9) {
                    g.fillArc(x + (col - row) * 16 + 11, y + (col + row) * 8 + 3, 10, 10, 0, 360);
                }
            }
        }
        // The blast grows by 3 pixels of radius per board.stepCounter step: step 0 gives 4 and
        // step 5 gives 19.
        int radius = 4 + board.stepCounter * 3;
        g.setColor(0xff8000);
        // Centred on the hit cell's diamond centre, (left + 16, top + 8).
        g.fillArc(x + (board.hitCol - board.hitRow) * 16 + 16 - radius, y + (board.hitCol + board.hitRow) * 8 + 8 - radius,
                radius * 2, radius * 2, 0, 360);
    }

    /**
     * Paints back to front: ground, roads, road markings and two stages, then the block images,
     * the board and the cars, then stages 1 and 6, which cover anything drawn before them.
     */
    final void drawScene(Graphics g) {
        g.setColor(0x6e6e6e);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0xdbdb00);
        // Each yellow line moves 1 pixel down or up per 2 across, for example 556 across and 278
        // down for the first, matching the cells' 16 by 8 steps.
        g.drawLine(544 - scrollX, 190 - scrollY, 1100 - scrollX, 468 - scrollY);
        g.drawLine(264 - scrollX, 342 - scrollY, 544 - scrollX, 202 - scrollY);
        g.drawLine(264 - scrollX, 354 - scrollY, 780 - scrollX, 612 - scrollY);
        SceneRenderer.drawWhiteStreaks(g, 600 - scrollX, 205 - scrollY, true);
        SceneRenderer.drawWhiteStreaks(g, 300 - scrollX, 337 - scrollY, false);
        drawStage(g, 3, 200 - scrollX, 150 - scrollY);
        drawStage(g, 5, 900 - scrollX, 250 - scrollY);

        // the board's 32x16 cells stand on eight 8x8 blocks, origin at map (528, 214)
        int startX = 528 - scrollX;
        int startY = 214 - scrollY;
        // Steps of 128 and 64 are eight cells of 16 and 8, so four block columns by two block rows
        // cover 32 by 16 cells, the largest board.
        for (int blockCol = 0; blockCol < 4; blockCol++) {
            for (int blockRow = 0; blockRow < 2; blockRow++) {
                drawBlockGrid(g, startX + (blockCol - blockRow) * 128 - 135, startY + (blockCol + blockRow) * 64 - 5);
            }
        }
        // State 8 follows opening a mine, so the blast replaces the plain board then.
        if (board.state == 8) {
            drawBoardWithBlast(g, board.cellStates, startX, startY);
        } else {
            drawBoardCells(g, board.cellStates, startX, startY);
        }

        // Each car is moved after it is drawn, 2 left and 1 down per frame along a road, so its
        // speed follows the paint rate. Out of range it jumps 600 right and 300 up: a car drawn at
        // (102, 300) moves to (100, 301), fails carX > 100 on the next frame and goes to (700, 1).
        for (int i = 0; i < 2; i++) {
            drawImageIfVisible(g, carImages[i], carX[i] - scrollX, carY[i] - scrollY);
            if (carX[i] > 100 && carY[i] < 640) {
                carX[i] -= 2;
                carY[i] += 1;
            } else {
                carX[i] += 600;
                carY[i] -= 300;
            }
        }
        drawStage(g, 1, 180 - scrollX, 520 - scrollY);
        drawStage(g, 6, 1000 - scrollX, 520 - scrollY);

        if (frameCounter >= 999) {
            frameCounter = 0;
        } else {
            frameCounter++;
        }
    }

    /**
     * Plays /sound<n>.wav only while the menu's third entry reads Sound On, so that label is the
     * sound setting itself.
     */
    final void playSound(int sound) {
        if (!board.mainMenu[2].equals("Sound On")) {
            return;
        }
        try {
            // 0 the music, 1 the blast, 2 a cell opened
            Player player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + sound + ".wav"), "audio/x-wav");
            // Stopping the old music first keeps at most one looping player; a loop count of -1
            // repeats until stopped.
            if (sound == 0) {
                stopMusic(0);
                player.setLoopCount(-1);
                music = player;
            } else {
                // Only one-shot players get the listener, which closes them when they end.
                player.addPlayerListener(this);
            }
            player.start();
        } catch (Exception x) {
            // MediaException, IOException, or the host's own error where it has no sound device
            x.printStackTrace();
        }
    }

    /**
     * MMAPI calls this for every event of a player it listens to; events other than END_OF_MEDIA
     * are ignored.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) { // a blast or a cell sound has played out
            player.close();
        }
    }

    /**
     * A failed stop is printed, but close still runs and the field is cleared, so a later
     * playSound(0) starts afresh.
     */
    final void stopMusic(int sound) {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception x) {
                x.printStackTrace();
            }
            music.close();
            music = null;
        }
    }
}
