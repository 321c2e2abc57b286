/*
 * Runs one map of a first-person shooting game, together with the dialogue chapters and cut-scenes
 * around it. loadMap reads the entities into parallel arrays and tileGrid. Each tick, update moves
 * and turns the viewer, fires and resolves hits, and lets enemies deal damage. project then turns
 * world positions into screen positions and size rows, which fireShot and paintScene both read, so
 * it must run after any move and before painting. SaveData.cursor selects the map and most per-map
 * branches, while mode selects both the tick logic and which images are held. For that reason
 * unloadAssets must run before mode changes and loadAssets after.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The chapter field and the text calls used here (initChapter, wrapCurrentLine, handleKey, draw,
 * wrapText) come from DialogBox and run the dialogue pages and the credits text.
 */
public class GameLevel extends DialogBox {
    /**
     * Screen state read by update and paint: 0 the opening chapter before play, 1 play, 2 a
     * chapter after play or after the reunion, 3 failed, 4 helicopter scene, 5 reunion scene, 6
     * credits.
     */
    public byte mode;
    /**
     * Set to 20 when a step would leave the allowed box. play counts it down to -1, and in play
     * mode paint shows the border message while it is above 0.
     */
    public byte bumpTimer;
    /**
     * Feeds randomBelow, which is called here only by paintSparks and paintBackground.
     */
    public Random randomGen = new Random();
    /**
     * Degrees 0..359. turnLeft raises it and turnRight lowers it, and paintBackground uses it as
     * the x of the horizon strips so they slide as the view turns.
     */
    public short heading;
    /**
     * Turns with heading but starts at 55. It is the x of the ScreenBase.backgroundImage copies in
     * background styles 1 and 2.
     */
    public short scrollAngle;
    /**
     * 0..2, cycled by forward and back steps on map 1 only. It picks the colour of the first water
     * band.
     */
    public short laneIndex;
    public byte mapCols;
    public byte mapRows;
    /**
     * Allowed tile box for the viewer, set by loadMap: a margin of 2 tiles on maps 0 and 1 and of
     * 1 tile elsewhere. moveStep shifts these left by 13 to compare them in world units.
     */
    public byte minX;
    public byte maxX;
    public byte minY;
    public byte maxY;
    /**
     * Indexed [row][col]; each cell holds the index of the entity placed on that tile, or -1.
     * moveStep searches it, and clears a cell when a box is taken.
     */
    public byte[][] tileGrid;
    public byte[][] occupancy;
    /**
     * Facing in degrees 0..359. After every change updateAngles must run, or screenX and screenY
     * keep the old rotation.
     */
    public short aimAngle;
    /**
     * Viewer position in world units. A tile is 1 << 13 units, so tile 3 starts at 24576.
     */
    public int posX;
    public int posY;
    /**
     * Cached by updateAngles from aimAngle and read by screenX and screenY for every entity each
     * tick.
     */
    public short cosAngle;
    public short sinAngle;
    /**
     * Degrees per turn step, limited to 4. It grows by one per tick while a turn key stays held
     * and drops to 1 on a new press.
     */
    public byte turnSpeed;
    /**
     * -1 when a shot may be fired. fireShot sets 2 and play counts down to -1; paintSprites draws
     * the muzzle fire only while it is 1.
     */
    public byte shotTimer;
    /**
     * Bombs held. The count comes from the map file, pickups raise it to at most 5, and paintHud
     * shows one icon each.
     */
    public byte bombs;
    /**
     * -1 when no bomb is going off. The pound key sets 5 and play counts down: at 3 it clears
     * enemies and flashes, and paintSprites draws the effect for values 2 to 5.
     */
    public byte bombTimer;
    /**
     * Set when a bomb goes off. paintSprites fills the screen white for one frame and clears it.
     */
    public boolean flashPending;
    /**
     * 0..5, stepped each play tick. Shifted right by one, it picks one of three crosshair frames,
     * each held for two ticks.
     */
    public byte blinkFrame;
    /**
     * 0..20, stepped each play tick. The level 0 background lifts its near band by 3 px while it
     * is 10 or less.
     */
    public byte ringCounter;
    /**
     * Enemies still counted. The level is won when it reaches 0, and a killed enemy leaves the
     * count only when its death timer runs out.
     */
    public byte targetCount;
    public byte mapFlags;
    /**
     * Length of every entity array, read from the map. The same indices are stored in tileGrid.
     */
    public byte entityCount;
    /**
     * World units, tile << 13, as read from the map records.
     */
    public int[] entityX;
    public int[] entityY;
    /**
     * Entity kind, going by what the code does with it: 0 uses stoneImage, 1 is an enemy that
     * shoots and can be shot, 2 is a box that gives 5 health, 3 is a box that gives a bomb, 4 uses
     * islandImage, and 5 is a tree.
     */
    public byte[] entityType;
    /**
     * -1 means gone or dead. An enemy loses one per hit and dies on reaching -1, so a value of 2
     * takes three hits.
     */
    public byte[] entityHealth;
    /**
     * For a living enemy, the ticks since its last shot. Once dead, it is a countdown that keeps
     * the enemy drawn and counted until 0; -1 then marks it removed.
     */
    public byte[] entityTimer;
    /**
     * For an enemy, the number of ticks between its shots.
     */
    public byte[] entityData;
    public boolean[] entityHit;
    /**
     * 0..11 for active enemies. paintEnemy shows one frame for 0..5 and the other for 6..11.
     */
    public byte[] entityAnim;
    /**
     * Size row 0..7 from projectPoint, with 0 the nearest and largest, or -1 when the entity is
     * behind the viewer. It indexes every frame table.
     */
    public byte[] entityLevel;
    /**
     * True when the entity is ahead and overlaps the screen horizontally. Only active entities are
     * drawn or hit, and only active enemies shoot.
     */
    public boolean[] entityActive;
    /**
     * View-space position from screenX and screenY, with the viewer at 480. A smaller y lies
     * further ahead.
     */
    public short[] entityOriginX;
    public short[] entityOriginY;
    /**
     * Centre x and base y on screen from projectPoint.
     */
    public short[] entityScreenX;
    public short[] entityScreenY;
    /**
     * Positions of the bullet holes on map 1. paintSprites draws one for each 17 health lost, so
     * five covers 0 health.
     */
    public static final short[] BULLET_HOLE_X = {30, 123, 98, 63, 141};
    public static final short[] BULLET_HOLE_Y = {20, 119, 84, 129, 35};
    /**
     * Frame tables indexed by size row. FRAME_X and FRAME_Y give a frame's top-left in its sprite
     * sheet and WIDTH and HEIGHT its size. Painting draws the whole sheet shifted by the offset
     * under a clip of that size, so only that frame shows.
     */
    public static final short[] STONE_FRAME_X = {0, 40, 77, 106, 132, 152, 167, 167};
    public static final short[] STONE_FRAME_Y = {0, 3, 8, 12, 15, 19, 24, 24};
    public static final short[] STONE_WIDTH = {40, 37, 29, 26, 20, 16, 12, 12};
    public static final short[] STONE_HEIGHT = {32, 29, 24, 20, 17, 13, 8, 8};
    public static final short[] BOX_FRAME_X = {0, 16, 30, 42, 52, 60, 66, 66};
    public static final short[] BOX_FRAME_Y = {0, 2, 4, 6, 8, 10, 12, 12};
    public static final short[] BOX_WIDTH = {16, 14, 12, 10, 8, 6, 4, 4};
    public static final short[] BOX_HEIGHT = {16, 14, 12, 10, 8, 6, 4, 4};
    /**
     * Enemy frames for map 0. ENEMY1 is map 1 and ENEMY2 is map 2, chosen by SaveData.cursor in
     * entityWidth, entityHeight and paintEnemy.
     */
    public static final short[] ENEMY0_FRAME_X = {0, 49, 92, 129, 160, 185, 204, 204};
    public static final short[] ENEMY0_FRAME_Y = {0, 6, 15, 23, 32, 40, 47, 47};
    public static final short[] ENEMY0_WIDTH = {49, 43, 37, 31, 25, 20, 14, 14};
    public static final short[] ENEMY0_HEIGHT = {63, 57, 48, 40, 31, 23, 16, 16};
    public static final short[] ENEMY1_FRAME_X = {0, 51, 96, 138, 169, 196, 214, 214};
    public static final short[] ENEMY1_FRAME_Y = {0, 4, 12, 17, 20, 26, 29, 29};
    /**
     * Second animation frame for map 1 enemies, one row below the first in the sheet.
     */
    public static final short[] ENEMY1_ALT_FRAME_X = {0, 51, 96, 138, 169, 196, 214, 214};
    public static final short[] ENEMY1_ALT_FRAME_Y = {42, 46, 54, 59, 62, 67, 71, 71};
    public static final short[] ENEMY1_WIDTH = {52, 46, 41, 31, 27, 18, 13, 13};
    public static final short[] ENEMY1_HEIGHT = {42, 38, 30, 25, 22, 17, 13, 13};
    public static final short[] ENEMY2_FRAME_X = {3, 27, 47, 65, 79, 91, 100, 100};
    public static final short[] ENEMY2_FRAME_Y = {0, 6, 12, 18, 24, 30, 36, 36};
    public static final short[] ENEMY2_WIDTH = {17, 15, 14, 11, 9, 7, 4, 4};
    public static final short[] ENEMY2_HEIGHT = {48, 42, 36, 30, 24, 18, 12, 12};
    /**
     * The island tables have five entries and are reached through mapPieceIndex, never by size row
     * directly.
     */
    public static final short[] ISLAND_FRAME_X = {0, 153, 283, 382, 450};
    public static final short[] ISLAND_FRAME_Y = {0, 2, 7, 11, 15};
    public static final short[] ISLAND_WIDTH = {153, 132, 96, 66, 45};
    public static final short[] ISLAND_HEIGHT = {21, 19, 14, 10, 5};
    public static final short[] TREETOP_FRAME_X = {0, 64, 120, 168, 209, 218, 202, 202};
    public static final short[] TREETOP_FRAME_Y = {0, 8, 16, 24, 32, 0, 0, 0};
    public static final short[] TREETOP_WIDTH = {64, 56, 48, 40, 32, 23, 16, 16};
    public static final short[] TREETOP_HEIGHT = {64, 56, 48, 40, 32, 24, 16, 16};
    public static final short[] TREE_BOTTOM_FRAME_X = {0, 48, 90, 0, 30, 54, 72, 72};
    public static final short[] TREE_BOTTOM_FRAME_Y = {0, 0, 0, 23, 23, 23, 23, 23};
    public static final short[] TREE_BOTTOM_WIDTH = {48, 42, 36, 30, 23, 17, 12, 12};
    public static final short[] TREE_BOTTOM_HEIGHT = {23, 19, 16, 11, 9, 7, 4, 4};
    /**
     * Trunk rectangle size. For type 5 it is the entity's width and height, so hits and drawing
     * measure the trunk.
     */
    public static final short[] TRUNK_WIDTH = {8, 8, 6, 6, 4, 4, 2, 2};
    public static final short[] TRUNK_HEIGHT = {64, 56, 48, 40, 32, 24, 16, 16};
    /**
     * Cut-scene counter. The person on the rope and the two reunion figures move 4 px per count.
     */
    public byte moveTicks;
    /**
     * Pause counter for both cut-scenes, run up to 10.
     */
    public byte waitTicks;
    public byte sceneStep;
    /**
     * Helicopter top-left in screen pixels. startLevel sets it for maps 0 and 1, and
     * updateHelicopter moves it right in step 2.
     */
    public short planeX;
    public short planeY;
    /**
     * x of the rope, 27 px right of where the plane starts. ropeEndY is the rope's lower end.
     */
    public short ropeX;
    public short ropeEndY;
    /**
     * Set by startLevel. scrollMaxA is the x past which the helicopter scene ends.
     */
    public short scrollMinA;
    public short scrollMaxA;
    public short scrollMinB;
    public short scrollMaxB;
    public short scrollLimit;
    /**
     * Images for the current map or cut-scene. loadAssets fills the ones the mode and map need,
     * and unloadAssets replaces the same set.
     */
    public Image stoneImage;
    public Image enemyImage;
    public Image backgroundA;
    public Image backgroundB;
    public Image fireImage;
    public Image playerImage;
    public Image flowerImage;
    public Image healerImage;
    public Image bombImage;
    public Image flashImage;
    public Image islandImage;
    public Image treetopImage;
    public Image treeBottomImage;
    public Image bulletHoleImage;
    public Image flashPersonImage;
    public Image flashPlaneImage;
    public Image flashBoyImage;
    public Image flashGirlImage;
    public Image flashBackgroundImage;

    /**
     * Prepares the map for SaveData.cursor. ScreenBase.won is read before it is set true at the
     * end: when true, mode 0 opens with a chapter, and when false, play starts at once. Because
     * won is left true, the next start shows the chapter unless other code clears it.
     */
    public final void startLevel() {
        ScreenBase.hideDifficulty = false;
        // Filled with -1. Its 10 by 35 size is fixed and does not follow the map.
        this.occupancy = new byte[10][35];
        for (byte row = (byte) 9; row >= (byte) 0; row = (byte) (row - 1)) {
            for (byte col = (byte) 34; col >= (byte) 0; col = (byte) (col - 1)) {
                this.occupancy[row][col] = (byte) -1;
            }
        }
        if (ScreenBase.won) {
            // Map 0 opens with chapter 0, map 1 with 2 and map 2 with 4. play later starts 2 *
            // cursor + 1 on a win, one above each opening chapter.
            switch (SaveData.cursor) {
                case (byte) 0:
                    this.chapter = (byte) 0;
                    break;
                case (byte) 1:
                    this.chapter = (byte) 2;
                    break;
                case (byte) 2:
                    this.chapter = (byte) 4;
                    break;
                default:
                    break;
            }
            initChapter();
            wrapCurrentLine();
        }
        this.shotTimer = (byte) -1;
        // health is a percentage, 0..100. Boxes raise it, and the HUD and bullet holes
        // read it.
        ScreenBase.health = (byte) 100;
        this.flashPending = false;
        this.bombTimer = (byte) -1;
        this.blinkFrame = (byte) 0;
        this.ringCounter = (byte) 0;
        // mode must be set before loadMap, because loadMap ends in loadAssets, which picks images
        // by mode.
        this.mode = (byte) (ScreenBase.won ? 0 : 1);
        this.bumpTimer = (byte) -1;
        this.heading = (short) 0;
        // scrollAngle starts offset from heading, so the sky copies and the horizon strips do not
        // line up.
        this.scrollAngle = (short) 55;
        this.laneIndex = (short) 0;
        this.targetCount = (byte) 0;
        // The cut-scene counters start from zero for the scene after this map.
        this.moveTicks = (byte) 0;
        this.waitTicks = (byte) 0;
        this.sceneStep = (byte) 0;
        // Map 2 and others keep the plane and rope values from the previous level.
        switch (SaveData.cursor) {
            case (byte) 0:
                this.planeX = (short) 88;
                this.planeY = (short) 5;
                this.ropeX = (short) (this.planeX + 27);
                this.ropeEndY = (short) 198;
                break;
            case (byte) 1:
                this.planeX = (short) 41;
                this.planeY = (short) 5;
                this.ropeX = (short) (this.planeX + 27);
                this.ropeEndY = (short) (this.planeY + 50);
                break;
            default:
                break;
        }
        this.scrollMinA = (short) -100;
        this.scrollMaxA = (short) 168;
        this.scrollMinB = (short) -100;
        this.scrollMaxB = (short) 168;
        this.scrollLimit = (short) 208;
        // Reads the map and then loads its images, since loadMap calls loadAssets last.
        loadMap();
        ScreenBase.won = true;
    }

    /**
     * Reloads the images for the current mode and map without touching any game state.
     */
    public final void restart() {
        ScreenBase.hideDifficulty = false;
        loadAssets();
    }

    /**
     * Loads by mode: cut-scene images in 4 and 5, nothing in 6, and otherwise the map's own set.
     * Names built from SaveData.cursor select enemy and player sprites per map, such as enemy2 for
     * map 2. Fields not named in the current case keep whatever they held.
     */
    public final void loadAssets() {
        if (this.mode == (byte) 4) {
            switch (SaveData.cursor) {
                case (byte) 0:
                    this.flashPersonImage = ScreenBase.loadImage("flashperson");
                    this.flashPlaneImage = ScreenBase.loadImage("flashplane");
                    this.backgroundA = ScreenBase.loadImage("background0a");
                    this.backgroundB = ScreenBase.loadImage("background0b");
                    break;
                case (byte) 1:
                    this.flashPersonImage = ScreenBase.loadImage("flashperson");
                    this.flashPlaneImage = ScreenBase.loadImage("flashplane");
                    this.backgroundA = ScreenBase.loadImage("background2a");
                    this.backgroundB = ScreenBase.loadImage("background2b");
                    break;
                default:
                    break;
            }
        } else if (this.mode == (byte) 5) {
            switch (SaveData.cursor) {
                case (byte) 2:
                    this.flashBoyImage = ScreenBase.loadImage("flashboy");
                    this.flashGirlImage = ScreenBase.loadImage("flashgirl");
                    this.flashBackgroundImage = ScreenBase.loadImage("flashbackground");
                    break;
                default:
                    break;
            }
        } else if (this.mode != (byte) 6) {
            this.enemyImage = ScreenBase.loadImage(new StringBuffer().append("enemy").append(SaveData.cursor).toString());
            this.playerImage = ScreenBase.loadImage(new StringBuffer().append("player").append(SaveData.cursor).toString());
            switch (SaveData.cursor) {
                case (byte) 0:
                    this.fireImage = ScreenBase.loadImage("fire0");
                    this.backgroundA = ScreenBase.loadImage("background0a");
                    this.backgroundB = ScreenBase.loadImage("background0b");
                    this.flowerImage = ScreenBase.loadImage("waterflower");
                    this.healerImage = ScreenBase.loadImage("boxhealer");
                    this.bombImage = ScreenBase.loadImage("boxbomb");
                    this.flashImage = ScreenBase.loadImage("flash");
                    this.stoneImage = ScreenBase.loadImage("stone");
                    return;
                case (byte) 1:
                    this.fireImage = ScreenBase.loadImage("fire1");
                    this.islandImage = ScreenBase.loadImage("island");
                    this.bulletHoleImage = ScreenBase.loadImage("bullethole");
                    return;
                case (byte) 2:
                    // Map 2 takes its muzzle image through loadImageSafe, unlike the other maps.
                    this.fireImage = ScreenBase.loadImageSafe("icon");
                    this.backgroundA = ScreenBase.loadImage("background2a");
                    this.backgroundB = ScreenBase.loadImage("background2b");
                    this.treetopImage = ScreenBase.loadImage("treetop");
                    this.treeBottomImage = ScreenBase.loadImage("treebottom");
                    this.healerImage = ScreenBase.loadImage("boxhealer");
                    this.bombImage = ScreenBase.loadImage("boxbomb");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Mirror of loadAssets for the same mode and map. Each field that loadAssets would set is
     * overwritten with the result of loadImageSafe("n"), so the old image is no longer held here.
     * It must run while mode still has the value used for loading.
     */
    public final void unloadAssets() {
        if (this.mode == (byte) 4) {
            switch (SaveData.cursor) {
                case (byte) 0:
                    this.flashPersonImage = ScreenBase.loadImageSafe("n");
                    this.flashPlaneImage = ScreenBase.loadImageSafe("n");
                    this.backgroundA = ScreenBase.loadImageSafe("n");
                    this.backgroundB = ScreenBase.loadImageSafe("n");
                    break;
                case (byte) 1:
                    this.flashPersonImage = ScreenBase.loadImageSafe("n");
                    this.flashPlaneImage = ScreenBase.loadImageSafe("n");
                    this.backgroundA = ScreenBase.loadImageSafe("n");
                    this.backgroundB = ScreenBase.loadImageSafe("n");
                    break;
                default:
                    break;
            }
        } else if (this.mode == (byte) 5) {
            switch (SaveData.cursor) {
                case (byte) 2:
                    this.flashBoyImage = ScreenBase.loadImageSafe("n");
                    this.flashGirlImage = ScreenBase.loadImageSafe("n");
                    this.flashBackgroundImage = ScreenBase.loadImageSafe("n");
                    break;
                default:
                    break;
            }
        } else if (this.mode != (byte) 6) {
            this.enemyImage = ScreenBase.loadImageSafe("n");
            this.fireImage = ScreenBase.loadImageSafe("n");
            this.playerImage = ScreenBase.loadImageSafe("n");
            switch (SaveData.cursor) {
                case (byte) 0:
                    this.backgroundA = ScreenBase.loadImageSafe("n");
                    this.backgroundB = ScreenBase.loadImageSafe("n");
                    this.flowerImage = ScreenBase.loadImageSafe("n");
                    this.healerImage = ScreenBase.loadImageSafe("n");
                    this.bombImage = ScreenBase.loadImageSafe("n");
                    this.flashImage = ScreenBase.loadImageSafe("n");
                    this.stoneImage = ScreenBase.loadImageSafe("n");
                    break;
                case (byte) 1:
                    this.islandImage = ScreenBase.loadImageSafe("n");
                    this.bulletHoleImage = ScreenBase.loadImageSafe("n");
                    break;
                case (byte) 2:
                    this.backgroundA = ScreenBase.loadImageSafe("n");
                    this.backgroundB = ScreenBase.loadImageSafe("n");
                    this.treetopImage = ScreenBase.loadImageSafe("n");
                    this.treeBottomImage = ScreenBase.loadImageSafe("n");
                    this.healerImage = ScreenBase.loadImageSafe("n");
                    this.bombImage = ScreenBase.loadImageSafe("n");
                    break;
                default:
                    break;
            }
            // A collection is requested only after level images are dropped, not in the cut-scene
            // branches.
            System.gc();
        }
    }

    /**
     * Reads /level<cursor>.map with DataInputStream in this order: cols, rows, flags, start tile x
     * and y, aim angle as an int, bombs, entity count, then the entity records. A read error is
     * printed and ends the reading, leaving what was already read. The stream is closed either
     * way, and loadAssets runs last in every case.
     */
    public final void loadMap() {
        InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/level").append(SaveData.cursor).append(".map").toString());
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            this.mapCols = dataInputStream.readByte();
            this.mapRows = dataInputStream.readByte();
            this.mapFlags = dataInputStream.readByte();
            // Every cell starts at -1, meaning no entity, before the records fill their tiles.
            this.tileGrid = new byte[this.mapRows][this.mapCols];
            for (int row = this.mapRows - 1; row >= 0; row--) {
                for (int col = this.mapCols - 1; col >= 0; col--) {
                    this.tileGrid[row][col] = (byte) -1;
                }
            }
            // The start tile becomes world units: tile 5 gives 5 << 13 = 40960.
            this.posX = dataInputStream.readByte() << 13;
            this.posY = dataInputStream.readByte() << 13;
            this.aimAngle = (short) dataInputStream.readInt();
            // Must follow the angle read so the first projection uses it.
            updateAngles();
            this.bombs = dataInputStream.readByte();
            this.entityCount = dataInputStream.readByte();
            // All arrays share entityCount as their length. They are filled with -1 and false, so
            // a slot that no record fills looks gone to project, paint and fireShot.
            this.entityX = new int[this.entityCount];
            this.entityY = new int[this.entityCount];
            this.entityType = new byte[this.entityCount];
            this.entityHealth = new byte[this.entityCount];
            this.entityTimer = new byte[this.entityCount];
            this.entityData = new byte[this.entityCount];
            this.entityHit = new boolean[this.entityCount];
            this.entityAnim = new byte[this.entityCount];
            this.entityLevel = new byte[this.entityCount];
            this.entityActive = new boolean[this.entityCount];
            this.entityOriginX = new short[this.entityCount];
            this.entityOriginY = new short[this.entityCount];
            this.entityScreenX = new short[this.entityCount];
            this.entityScreenY = new short[this.entityCount];
            for (int idx = this.entityCount - 1; idx >= 0; idx--) {
                this.entityX[idx] = -1;
                this.entityY[idx] = -1;
                this.entityType[idx] = (byte) -1;
                this.entityHealth[idx] = (byte) -1;
                this.entityTimer[idx] = (byte) -1;
                this.entityData[idx] = (byte) -1;
                this.entityHit[idx] = false;
                this.entityAnim[idx] = (byte) -1;
                this.entityLevel[idx] = (byte) -1;
                this.entityActive[idx] = false;
                this.entityOriginX[idx] = (short) -1;
                this.entityOriginY[idx] = (short) -1;
                this.entityScreenX[idx] = (short) -1;
                this.entityScreenY[idx] = (short) -1;
            }
            // Entity records: tile x, tile y, type, health, data; a tile x of -1 ends the list
            byte entityIndex = (byte) 0;
            while (true) {
                byte tileX = dataInputStream.readByte();
                if (tileX == (byte) -1) {
                    break;
                }
                byte tileY = dataInputStream.readByte();
                // Entities sit on the top-left corner of their tile in world units, the same scale
                // as posX.
                this.entityX[entityIndex] = tileX << 13;
                this.entityY[entityIndex] = tileY << 13;
                byte type = dataInputStream.readByte();
                this.entityType[entityIndex] = type;
                // Only enemies are counted toward the win.
                if (type == (byte) 1) {
                    this.targetCount = (byte) (this.targetCount + 1);
                }
                this.entityHealth[entityIndex] = dataInputStream.readByte();
                this.entityData[entityIndex] = dataInputStream.readByte();
                // The cell stores the index so moveStep can find the object. A second record on
                // the same tile overwrites it.
                this.tileGrid[tileY][tileX] = entityIndex;
                entityIndex++;
            }
            // Maps 0 and 1 keep the viewer 2 tiles from the edge, and other maps 1 tile.
            switch (SaveData.cursor) {
                case (byte) 0:
                case (byte) 1:
                    this.minX = (byte) 2;
                    this.maxX = (byte) (this.mapCols - 3);
                    this.minY = (byte) 2;
                    this.maxY = (byte) (this.mapRows - 3);
                    break;
                default:
                    this.minX = (byte) 1;
                    this.maxX = (byte) (this.mapCols - 2);
                    this.minY = (byte) 1;
                    this.maxY = (byte) (this.mapRows - 2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dataInputStream.close();
        } catch (Exception e) {
        }
        loadAssets();
    }

    /**
     * Returns 0..maxValue inclusive. Java's % keeps the sign, so the value is shifted by maxValue
     * + 1 and reduced again. With maxValue 100 and nextInt -250: -250 % 101 = -48, then +101 gives
     * 53, and 53 % 101 = 53.
     */
    public final int randomBelow(int maxValue) {
        return ((this.randomGen.nextInt() % (maxValue + 1)) + (maxValue + 1)) % (maxValue + 1);
    }

    /**
     * Radius in units of 1024 world units (8 per tile) that moveStep compares squared. It is 9 for
     * stones, 13 for enemies on maps 0 and 1 and 4 on other maps, 2 for trees, and 13 for every
     * other type, boxes included.
     */
    public final byte rangeFor(byte entityType) {
        int maxTileRange = 13;
        switch (entityType) {
            case (byte) 0:
                maxTileRange = 9;
                break;
            case (byte) 1:
                if (SaveData.cursor != (byte) 0) {
                    if (SaveData.cursor != (byte) 1) {
                        maxTileRange = 4;
                        break;
                    } else {
                        maxTileRange = 13;
                        break;
                    }
                } else {
                    maxTileRange = 13;
                    break;
                }
            case (byte) 5:
                maxTileRange = 2;
                break;
        }
        return (byte) maxTileRange;
    }

    /**
     * sinAngle comes from the negated angle, and both values feed the rotation in screenX and
     * screenY.
     */
    public final void updateAngles() {
        this.cosAngle = TrigMath.cos(this.aimAngle);
        this.sinAngle = TrigMath.sin(-this.aimAngle);
    }

    /**
     * Acts only in play mode. aimAngle moves by the speed before this call changes it, while
     * heading and scrollAngle move by the speed after: with speed 2 and accel, aimAngle drops 2,
     * the speed becomes 3 and heading rises 3. A step of at most 4 lets one addition or
     * subtraction wrap each value back into 0..359.
     */
    public final void turnLeft(boolean accel) {
        switch (this.mode) {
            case (byte) 1:
                this.aimAngle = (short) (this.aimAngle - this.turnSpeed);
                if (accel) {
                    if (this.turnSpeed + 1 <= 4) {
                        this.turnSpeed = (byte) (this.turnSpeed + 1);
                    }
                } else {
                    this.turnSpeed = (byte) 1;
                }
                if (this.aimAngle < (short) 0) {
                    this.aimAngle = (short) (this.aimAngle + 360);
                }
                this.heading = (short) (this.heading + this.turnSpeed);
                if (this.heading >= (short) 360) {
                    this.heading = (short) (this.heading - 360);
                }
                this.scrollAngle = (short) (this.scrollAngle + this.turnSpeed);
                if (this.scrollAngle >= (short) 360) {
                    this.scrollAngle = (short) (this.scrollAngle - 360);
                }
                updateAngles();
                return;
            default:
                return;
        }
    }

    /**
     * Mirror of turnLeft: aimAngle rises while heading and scrollAngle fall, with the same order
     * between the old and new speed.
     */
    public final void turnRight(boolean accel) {
        switch (this.mode) {
            case (byte) 1:
                this.aimAngle = (short) (this.aimAngle + this.turnSpeed);
                if (accel) {
                    if (this.turnSpeed + 1 <= 4) {
                        this.turnSpeed = (byte) (this.turnSpeed + 1);
                    }
                } else {
                    this.turnSpeed = (byte) 1;
                }
                if (this.aimAngle >= (short) 360) {
                    this.aimAngle = (short) (this.aimAngle - 360);
                }
                this.heading = (short) (this.heading - this.turnSpeed);
                if (this.heading < (short) 0) {
                    this.heading = (short) (this.heading + 360);
                }
                this.scrollAngle = (short) (this.scrollAngle - this.turnSpeed);
                if (this.scrollAngle < (short) 0) {
                    this.scrollAngle = (short) (this.scrollAngle + 360);
                }
                updateAngles();
                return;
            default:
                return;
        }
    }

    /**
     * Works out one step's destination. UP goes along aimAngle - 90 and DOWN goes back, while
     * KEY_NUM1 and KEY_NUM3 step sideways along aimAngle. Each step is 4 times the TrigMath value.
     * The move is then checked against the bounds and, on most maps, against nearby objects.
     */
    public final void moveStep(int keyCode) {
        int nextX = 0;
        int nextY = 0;
        if (keyCode == Canvas.UP) {
            nextX = this.posX + (TrigMath.cos(this.aimAngle - 90) << 2);
            nextY = this.posY + (TrigMath.sin(this.aimAngle - 90) << 2);
        } else if (keyCode == Canvas.DOWN) {
            nextX = this.posX - (TrigMath.cos(this.aimAngle - 90) << 2);
            nextY = this.posY - (TrigMath.sin(this.aimAngle - 90) << 2);
        } else if (keyCode == Canvas.KEY_NUM1) {
            nextX = this.posX - (TrigMath.cos(this.aimAngle) << 2);
            nextY = this.posY - (TrigMath.sin(this.aimAngle) << 2);
        } else if (keyCode == Canvas.KEY_NUM3) {
            nextX = this.posX + (TrigMath.cos(this.aimAngle) << 2);
            nextY = this.posY + (TrigMath.sin(this.aimAngle) << 2);
        }
        // Tile nearest the destination: >> 10 gives units of 1024, + 4 adds half a tile, and >> 3
        // divides by the 8 units per tile. For x 45056: 44 + 4 = 48, giving tile 6, since 5.5
        // tiles rounds up.
        int col = ((nextX >> 10) + 4) >> 3;
        int row = ((nextY >> 10) + 4) >> 3;
        int minXPx = this.minX << 13;
        int maxXPx = this.maxX << 13;
        int minYPx = this.minY << 13;
        int maxYPx = this.maxY << 13;
        // Leaving the box does not move the viewer; it only starts the border message.
        if (nextX < minXPx || nextX > maxXPx || nextY < minYPx || nextY > maxYPx) {
            this.bumpTimer = (byte) 20;
            return;
        }
        switch (SaveData.cursor) {
            case (byte) 0:
            case (byte) 2:
            case (byte) 3:
                // Pick up a nearby box instead of moving; other objects block the move
                for (int dx = -4; dx < 5; dx++) {
                    for (int dy = -4; dy < 5; dy++) {
                        int tx = dx + col;
                        int ty = dy + row;
                        // Searches a 9 by 9 tile square around the destination and skips cells off
                        // the map. The first object found in range ends the whole move.
                        if (tx > -1 && tx < this.mapCols && ty > -1 && ty < this.mapRows) {
                            byte objId = this.tileGrid[ty][tx];
                            if (objId != (byte) -1 && this.entityHealth[objId] != (byte) -1) {
                                int hRange = rangeFor(this.entityType[objId]);
                                int dxPx = TrigMath.abs((this.entityX[objId] - nextX) >> 10);
                                int dyPx = TrigMath.abs((this.entityY[objId] - nextY) >> 10);
                                // Squared distances avoid a square root. A box 5 units across and
                                // 12 along is exactly 13 away, and 169 <= 169, so it is taken.
                                if ((hRange * hRange) >= (dxPx * dxPx) + (dyPx * dyPx)) {
                                    if (this.entityType[objId] == (byte) 2) {
                                        // Health is capped at 100, so a box at 98 health gives 2.
                                        ScreenBase.health += 5;
                                        if (ScreenBase.health > 100) {
                                            ScreenBase.health = (byte) 100;
                                        }
                                        int tileX = this.entityX[objId] >> 13;
                                        int tileY = this.entityY[objId] >> 13;
                                        // Clearing the grid cell and setting health to -1 removes
                                        // the box from searches, projection, painting and shots.
                                        this.tileGrid[tileY][tileX] = (byte) -1;
                                        this.entityHealth[objId] = (byte) -1;
                                        return;
                                    } else if (this.entityType[objId] == (byte) 3) {
                                        this.bombs = (byte) (this.bombs + 1);
                                        if (this.bombs > (byte) 5) {
                                            this.bombs = (byte) 5;
                                        }
                                        int tileX = this.entityX[objId] >> 13;
                                        int tileY = this.entityY[objId] >> 13;
                                        this.tileGrid[tileY][tileX] = (byte) -1;
                                        this.entityHealth[objId] = (byte) -1;
                                        return;
                                    } else {
                                        // Any other object in range blocks the step, and the
                                        // viewer stays put.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Nothing was in range, so the step is taken.
                this.posX = nextX;
                this.posY = nextY;
                return;
            // This map has no collision or bounds by objects: the move always succeeds. Moving
            // forward or back also cycles laneIndex through 0..2, and paintBackground uses that
            // value to shift the water bands.
            case (byte) 1:
                this.posX = nextX;
                this.posY = nextY;
                if (keyCode == Canvas.DOWN) {
                    this.laneIndex = (short) (this.laneIndex + 1);
                    if (this.laneIndex > (short) 2) {
                        this.laneIndex = (short) 0;
                        return;
                    }
                    return;
                } else if (keyCode == Canvas.UP) {
                    this.laneIndex = (short) (this.laneIndex - 1);
                    if (this.laneIndex == (short) -1) {
                        this.laneIndex = (short) 2;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the overlay on the scene in this order: bomb flash, crosshair, muzzle fire, the player
     * sprite, bullet holes on map 1 and the bomb effect. The white fill comes first so the rest
     * stays visible over it.
     */
    public final void paintSprites(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        if (this.flashPending) {
            this.flashPending = false;
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
        }
        // The crosshair is drawn in play and fail modes, centred at x 88, y 109. The frame is
        // picked by blinkFrame >> 1, giving 0, 0, 1, 1, 2, 2.
        if (!(this.mode == (byte) 0 || this.mode == (byte) 2)) {
            byte width = ScreenBase.pieceWidths[this.blinkFrame >> 1];
            byte height = ScreenBase.pieceHeights[this.blinkFrame >> 1];
            int x = 88 - (width >> 1);
            int y = 109 - (height >> 1);
            graphics.setClip(x, y, width, height);
            graphics.drawImage(ScreenBase.piece, x - ScreenBase.pieceOffsetX[this.blinkFrame >> 1], y - ScreenBase.pieceOffsetY[this.blinkFrame >> 1], 20);
        }
        // fireShot sets 2 and play lowers it to 1 in the same tick, so the fire shows on the tick
        // of the shot. It reaches -1 two ticks later, which allows at most one shot every third
        // tick.
        if (this.shotTimer == (byte) 1) {
            graphics.setClip(0, 0, 176, 208);
            switch (SaveData.cursor) {
                case (byte) 0:
                    graphics.drawImage(this.fireImage, 88, 178, 33);
                    break;
                case (byte) 1:
                    // Map 1 draws 13 pairs of fire images that converge upwards. For i 0 they sit
                    // at x 88 ± 20, y 193, and for i 12 at x 88 ± 2, y 121.
                    for (int i = 0; i < 13; i++) {
                        graphics.drawImage(this.fireImage, 88 - ((20 * (14 - i)) / 14), 193 - ((84 * i) / 14), 33);
                        graphics.drawImage(this.fireImage, (20 * (14 - i)) / 14 + 88, 193 - ((84 * i) / 14), 33);
                    }
                    break;
                case (byte) 2:
                    graphics.drawImage(this.fireImage, 88, 158, 33);
                    break;
                default:
                    break;
            }
        }
        switch (SaveData.cursor) {
            case (byte) 0:
                graphics.setClip(0, 0, 176, 213);
                graphics.drawImage(this.playerImage, 88, 213, 33);
                break;
            case (byte) 1:
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                // Three one-pixel lines, black, white and black, run from each lower side towards
                // the player sprite.
                graphics.drawLine(0, 153, 48, 201);
                graphics.setColor(16777215);
                graphics.drawLine(0, 154, 47, 201);
                graphics.setColor(0);
                graphics.drawLine(0, 155, 46, 201);
                graphics.setColor(0);
                graphics.drawLine(176, 153, 128, 201);
                graphics.setColor(16777215);
                graphics.drawLine(176, 154, 129, 201);
                graphics.setColor(0);
                graphics.drawLine(176, 155, 130, 201);
                graphics.drawImage(this.playerImage, 88, 208, 33);
                break;
            case (byte) 2:
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(this.playerImage, 96, 208, 33);
                break;
        }
        if (SaveData.cursor == (byte) 1) {
            // One hole per 17 health lost: 100 gives none, 49 gives 51 / 17 = 3, and 0 gives 5,
            // the table length.
            int limit = (100 - ScreenBase.health) / 17;
            graphics.setClip(0, 0, 176, 208);
            for (int i = 0; i < limit; i++) {
                graphics.drawImage(this.bulletHoleImage, BULLET_HOLE_X[i], BULLET_HOLE_Y[i], 20);
            }
        }
        // Map 0 draws flowerImage for the whole effect. Maps 1 and 2 show a 39 by 40 part of
        // iconImage at values 3 and 2, and a 20 by 20 part, taken 39 px into the image, at 5 and
        // 4.
        switch (this.bombTimer) {
            case (byte) 2:
            case (byte) 3:
                switch (SaveData.cursor) {
                    case (byte) 0:
                        graphics.setClip(0, 0, 176, 208);
                        graphics.drawImage(this.flowerImage, 88, 183, 33);
                        return;
                    case (byte) 1:
                        graphics.setClip(69, 109, 39, 40);
                        graphics.drawImage(ScreenBase.iconImage, 69, 109, 20);
                        return;
                    case (byte) 2:
                        graphics.setClip(69, 153, 39, 40);
                        graphics.drawImage(ScreenBase.iconImage, 69, 153, 20);
                        return;
                    default:
                        return;
                }
            case (byte) 4:
            case (byte) 5:
                switch (SaveData.cursor) {
                    case (byte) 0:
                        graphics.setClip(0, 0, 176, 208);
                        graphics.drawImage(this.flowerImage, 88, 183, 33);
                        return;
                    case (byte) 1:
                        graphics.setClip(78, 114, 20, 20);
                        graphics.drawImage(ScreenBase.iconImage, 39, 114, 20);
                        return;
                    case (byte) 2:
                        graphics.setClip(78, 178, 20, 20);
                        graphics.drawImage(ScreenBase.iconImage, 39, 178, 20);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Bar width is health / 2 in pixels. It is green above 35 (health 72 and up), yellow above 15
     * (health 32 up to 71) and red below. Each of the four rows is clipped to 50, 49, 35 and 15
     * px, which tapers the bar: at health 60 the width is 30, yellow, and the last row shows only
     * 15.
     */
    public final void paintHud(Graphics graphics) {
        int healthWidth;
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(ScreenBase.hudImage, 2, 5, 20);
        if ((healthWidth = (ScreenBase.health * 50) / 100) > 35) {
            graphics.setColor(65280);
        } else if (healthWidth > 15) {
            graphics.setColor(16776960);
        } else {
            graphics.setColor(16711680);
        }
        graphics.setClip(6, 7, 50, 1);
        graphics.fillRect(6, 7, healthWidth, 1);
        graphics.setClip(6, 8, 49, 1);
        graphics.fillRect(6, 8, healthWidth, 1);
        graphics.setClip(5, 9, 35, 1);
        graphics.fillRect(5, 9, healthWidth, 1);
        graphics.setClip(5, 10, 15, 1);
        graphics.fillRect(5, 10, healthWidth, 1);
        // Bomb icons run right to left at a 9 px pitch, with the first at x 167.
        for (int i = 0; i < this.bombs; i++) {
            graphics.setClip(176 - (9 * (i + 1)), 5, 7, 10);
            // The image is drawn 51 px left of and 22 px above the clip, so the 7 by 10 clip shows
            // the part of iconImage at 51,22.
            graphics.drawImage(ScreenBase.iconImage, (176 - (9 * (i + 1))) - 51, -22, 20);
        }
    }

    /**
     * Checks the points (88, y) for y from 204 down to 132 in steps of 4, 19 points, against a
     * circle of half the entity width around each entity's screen position. It relies on project
     * having run this tick. Only enemies take damage.
     */
    public final void fireShot() {
        if (this.shotTimer == (byte) -1) {
            this.shotTimer = (byte) 2;
            int screenY = 204;
            // Trace the shot upwards from the bottom of the screen
            while (screenY > 128) {
                for (int idx = this.entityCount - 1; idx >= 0; idx--) {
                    byte level;
                    // An entity takes part only if it is alive, active and ahead; level -1 marks
                    // it as behind.
                    if (this.entityHealth[idx] != (byte) -1 && this.entityActive[idx] && (level = this.entityLevel[idx]) != -1) {
                        int sizeW = entityWidth(idx, level);
                        int rPx = sizeW >> 1;
                        int dxPx = TrigMath.abs(this.entityScreenX[idx] - 88);
                        int dyPx = TrigMath.abs(this.entityScreenY[idx] - screenY);
                        // Squared test, as in moveStep. For an entity 40 px wide at (100, 180),
                        // the point (88, 180) is 12 px away, within the 20 px radius.
                        if ((rPx * rPx) >= (dxPx * dxPx) + (dyPx * dyPx)) {
                            if (this.entityType[idx] == (byte) 1) {
                                this.entityHealth[idx] = (byte) (this.entityHealth[idx] - 1);
                                // Reaching -1 means dead. The timer keeps the dying enemy drawn
                                // for 6 ticks, or for none on map 2, before play removes it from
                                // the count.
                                if (this.entityHealth[idx] == (byte) -1) {
                                    if (SaveData.cursor == (byte) 2) {
                                        this.entityTimer[idx] = (byte) 0;
                                    } else {
                                        this.entityTimer[idx] = (byte) 6;
                                    }
                                }
                                this.entityHit[idx] = true;
                            }
                            // On map 0 only an enemy stops the shot, so it passes through other
                            // objects. On other maps the first entity hit stops it.
                            if (SaveData.cursor != (byte) 0 || this.entityType[idx] == (byte) 1) {
                                return;
                            }
                        }
                    }
                }
                screenY -= 4;
            }
        }
    }

    /**
     * Bomb blast: kills every living enemy within 24 units of 1024 (3 tiles) of a point 24
     * TrigMath steps ahead, six moveStep steps. A timer of 0 makes play drop each one from
     * targetCount later in the same tick, with no dying frames.
     */
    public final void clearNearbyEntities() {
        int originX = this.posX + (TrigMath.cos(this.aimAngle - 90) * 24);
        int originY = this.posY + (TrigMath.sin(this.aimAngle - 90) * 24);
        int originTileX = originX >> 10;
        int originTileY = originY >> 10;
        for (int i = this.entityCount - 1; i >= 0; i--) {
            if (this.entityType[i] == (byte) 1 && this.entityHealth[i] > (byte) -1) {
                int dxTiles = TrigMath.abs(originTileX - (this.entityX[i] >> 10));
                int dyTiles = TrigMath.abs(originTileY - (this.entityY[i] >> 10));
                if ((dxTiles * dxTiles) + (dyTiles * dyTiles) <= 576) {
                    this.entityHealth[i] = (byte) -1;
                    this.entityTimer[i] = (byte) 0;
                }
            }
        }
    }

    /**
     * Width at the given size row, which must be 0..7 as project makes it. Any type outside 0..5,
     * or an enemy on a map other than 0 to 2, gives -1.
     */
    public final short entityWidth(int idx, byte level) {
        short width = (short) -1;
        switch (this.entityType[idx]) {
            case (byte) 0:
                width = STONE_WIDTH[level];
                break;
            case (byte) 1:
                if (SaveData.cursor == (byte) 0) {
                    width = ENEMY0_WIDTH[level];
                    break;
                }
                if (SaveData.cursor == (byte) 1) {
                    width = ENEMY1_WIDTH[level];
                    break;
                }
                if (SaveData.cursor == (byte) 2) {
                    width = ENEMY2_WIDTH[level];
                }
                break;
            case (byte) 2:
            case (byte) 3:
                width = BOX_WIDTH[level];
                break;
            case (byte) 4:
                width = ISLAND_WIDTH[mapPieceIndex(level)];
                break;
            case (byte) 5:
                width = TRUNK_WIDTH[level];
                break;
        }
        return width;
    }

    /**
     * Height at the size row, with the same choice of table as entityWidth.
     */
    public final short entityHeight(int idx, byte level) {
        short height = (short) -1;
        switch (this.entityType[idx]) {
            case (byte) 0:
                height = STONE_HEIGHT[level];
                break;
            case (byte) 1:
                if (SaveData.cursor == (byte) 0) {
                    height = ENEMY0_HEIGHT[level];
                    break;
                }
                if (SaveData.cursor == (byte) 1) {
                    height = ENEMY1_HEIGHT[level];
                    break;
                }
                if (SaveData.cursor == (byte) 2) {
                    height = ENEMY2_HEIGHT[level];
                }
                break;
            case (byte) 2:
            case (byte) 3:
                height = BOX_HEIGHT[level];
                break;
            case (byte) 4:
                height = ISLAND_HEIGHT[mapPieceIndex(level)];
                break;
            case (byte) 5:
                height = TRUNK_HEIGHT[level];
                break;
        }
        return height;
    }

    /**
     * x,y is the top-left of the frame on screen, and the clip limits the sheet to that frame.
     */
    public final void paintStone(Graphics graphics, int x, int y, int w, int h, byte level) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(this.stoneImage, x - STONE_FRAME_X[level], y - STONE_FRAME_Y[level], 20);
    }

    /**
     * Draws the treetop frame centred above the trunk, then fills the trunk as a solid w by h
     * rectangle whose bottom is at y. The two clips do not overlap, since the treetop ends where
     * the trunk starts.
     */
    public final void paintTreetop(Graphics graphics, int x, int y, int w, int h, byte level) {
        int drawY = y - h;
        short displayW = TREETOP_WIDTH[level];
        short displayH = TREETOP_HEIGHT[level];
        short offsetBaseX = TREETOP_FRAME_X[level];
        short offsetBaseY = TREETOP_FRAME_Y[level];
        int drawX = (x + (w >> 1)) - (displayW >> 1);
        int drawYTop = drawY - displayH;
        graphics.setClip(drawX, drawYTop, displayW, displayH);
        graphics.drawImage(this.treetopImage, drawX - offsetBaseX, drawYTop - offsetBaseY, 20);
        graphics.setClip(x, drawY, w, h);
        graphics.setColor(6305808);
        graphics.fillRect(x, drawY, w, h);
    }

    /**
     * Here x is the tree's centre, not its left edge. The frame hangs down from y, below the
     * trunk.
     */
    public final void paintTreeBottom(Graphics graphics, int x, int y, int w, int h, byte level) {
        short displayW = TREE_BOTTOM_WIDTH[level];
        short displayH = TREE_BOTTOM_HEIGHT[level];
        short offsetBaseX = TREE_BOTTOM_FRAME_X[level];
        short offsetBaseY = TREE_BOTTOM_FRAME_Y[level];
        int drawX = x - (displayW >> 1);
        graphics.setClip(drawX, y, displayW, displayH);
        graphics.drawImage(this.treeBottomImage, drawX - offsetBaseX, y - offsetBaseY, 20);
    }

    /**
     * A frame above 5 draws the main frame and 0..5 the other, so with entityAnim cycling over 12
     * ticks each shows for 6. Only map 1 has a different second frame. Maps 0 and 1 centre the
     * sprite on y, while map 2 stands it on y.
     */
    public final void paintEnemy(Graphics graphics, int x, int y, int w, int h, byte level, byte frame) {
        short frameX = 0;
        short frameY = 0;
        short altFrameX = 0;
        short altFrameY = 0;
        if (SaveData.cursor == (byte) 0) {
            frameX = ENEMY0_FRAME_X[level];
            frameY = ENEMY0_FRAME_Y[level];
            altFrameX = frameX;
            altFrameY = frameY;
            y -= h >> 1;
        } else if (SaveData.cursor == (byte) 1) {
            frameX = ENEMY1_FRAME_X[level];
            frameY = ENEMY1_FRAME_Y[level];
            altFrameX = ENEMY1_ALT_FRAME_X[level];
            altFrameY = ENEMY1_ALT_FRAME_Y[level];
            y -= h >> 1;
        } else if (SaveData.cursor == (byte) 2) {
            frameX = ENEMY2_FRAME_X[level];
            frameY = ENEMY2_FRAME_Y[level];
            altFrameX = frameX;
            altFrameY = frameY;
            y -= h;
        }
        graphics.setClip(x, y, w, h);
        if (frame > (byte) 5) {
            graphics.drawImage(this.enemyImage, x - frameX, y - frameY, 20);
        } else {
            graphics.drawImage(this.enemyImage, x - altFrameX, y - altFrameY, 20);
        }
    }

    /**
     * The box is centred vertically on y. paintBomb does the same with bombImage.
     */
    public final void paintHealer(Graphics graphics, int x, int y, int w, int h, byte level) {
        int drawY = y - (h >> 1);
        graphics.setClip(x, drawY, w, h);
        graphics.drawImage(this.healerImage, x - BOX_FRAME_X[level], drawY - BOX_FRAME_Y[level], 20);
    }

    public final void paintBomb(Graphics graphics, int x, int y, int w, int h, byte level) {
        int drawY = y - (h >> 1);
        graphics.setClip(x, drawY, w, h);
        graphics.drawImage(this.bombImage, x - BOX_FRAME_X[level], drawY - BOX_FRAME_Y[level], 20);
    }

    /**
     * Islands use the folded index, so size rows 0 to 3 all draw the largest frame.
     */
    public final void paintIsland(Graphics graphics, int x, int y, int w, int h, byte level) {
        byte pieceIndex = mapPieceIndex(level);
        graphics.setClip(x, y, w, h);
        graphics.drawImage(this.islandImage, x - ISLAND_FRAME_X[pieceIndex], y - ISLAND_FRAME_Y[pieceIndex], 20);
    }

    /**
     * Folds the eight size rows onto the five island frames: 0 to 3 give 0, and 4 to 7 give 1 to
     * 4. Any other value passes through unchanged.
     */
    public final byte mapPieceIndex(byte level) {
        byte index = level;
        switch (level) {
            case (byte) 0:
            case (byte) 1:
            case (byte) 2:
            case (byte) 3:
                index = 0;
                break;
            case (byte) 4:
                index = 1;
                break;
            case (byte) 5:
                index = 2;
                break;
            case (byte) 6:
                index = 3;
                break;
            case (byte) 7:
                index = 4;
                break;
        }
        return index;
    }

    // Rotates a world point into view space, centred on 480
    public final short screenX(int worldX, int worldY) {
        int dx = worldX - this.posX;
        int dy = worldY - this.posY;
        return (short) ((short) ((((dx * this.cosAngle) - (dy * this.sinAngle)) >> 10) >> 10) + 480);
    }

    /**
     * 480 - screenY is the distance ahead that project tests, so a result above 480 lies behind
     * the viewer.
     */
    public final short screenY(int worldX, int worldY) {
        int dx = worldX - this.posX;
        int dy = worldY - this.posY;
        return (short) ((short) ((((dy * this.cosAngle) + (dx * this.sinAngle)) >> 10) >> 10) + 480);
    }

    // Perspective projection: returns screen x, screen y, size row and scale
    public final int[] projectPoint(int worldX, int worldY, int depth) {
        // dx is the sideways offset and forward the distance ahead, both measured from the 480
        // centre.
        int dx = worldX - 480;
        int dy = worldY - 480;
        int forward = -dy;
        int size = 0;
        switch (SaveData.cursor) {
            case (byte) 0:
                // Nearer means larger: on map 0, depth 40 gives 13312 / 104 = 128 and depth 100
                // gives 81.
                size = 13312 / (depth + 64);
                break;
            case (byte) 1:
                size = 13312 / (depth + 64);
                break;
            case (byte) 2:
                size = 39936 / (depth + 192);
                break;
            default:
                break;
        }
        // The base line drops as size grows, so near objects sit lower on screen: size 128 gives y
        // 152.
        int cy = 88 + (size >> 1);
        int scale = (size << 10) / 208;
        int distance = 0;
        switch (SaveData.cursor) {
            case (byte) 0:
                // The clamp keeps the divisor of sx at least 50, 15 or 30, so very near objects do
                // not fly off sideways.
                distance = forward < 50 ? 50 : forward;
                break;
            case (byte) 1:
                distance = forward < 15 ? 15 : forward;
                break;
            case (byte) 2:
                distance = forward < 30 ? 30 : forward;
                break;
            default:
                break;
        }
        // Perspective spread scaled by the ratio of TrigMath.cos(30) to TrigMath.sin(30), centred
        // on x 88. An entity straight ahead (dx 0) lands at 88.
        int sx = dx * 88 * TrigMath.cos(30) / (distance * TrigMath.sin(30)) + 88;
        // Size row: size 128 gives 80 / 16 = 5 and size 81 gives 7. Depth is at least 1, so size
        // never exceeds 204 and the row never goes below 0.
        int maxRow = (208 - size) / 16;
        if (maxRow > 7) {
            maxRow = 7;
        }
        return new int[]{sx, cy, maxRow, scale};
    }

    /**
     * Map 0 only. Each of 15 tries has a 30 in 101 chance of drawing a short slanted line, 4 px
     * left and 8 px down, at a random point.
     */
    public final void paintSparks(Graphics graphics) {
        switch (SaveData.cursor) {
            case (byte) 0:
                graphics.setColor(13421823);
                for (int i = 0; i < 15; i++) {
                    if (randomBelow(100) < 30) {
                        int dx = randomBelow(176);
                        int dy = randomBelow(198);
                        graphics.drawLine(dx, dy, dx - 4, dy + 8);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * level picks a style, not the map itself. Styles 0 and 2 share the scrolling horizon strips,
     * and style 1 draws water bands. Each start x lives in 0..359, and values of 330 or more are
     * drawn at x - 360 so a strip can enter from the left edge.
     */
    public final void paintBackground(Graphics graphics, int level) {
        int count;
        int startX;
        int stripIndex;
        switch (level) {
            case 0:
                graphics.setColor(2263210);
                graphics.fillRect(0, 0, 176, 94);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(35071);
                graphics.fillRect(0, 94, 176, 208);
                // About one frame in ten draws flashImage at a random x near the top.
                if (randomBelow(100) < 10) {
                    graphics.drawImage(this.flashImage, randomBelow(176), 5, 20);
                }
                // With heading 100, backgroundA is drawn at x 100. Headings 177 to 269 leave it
                // off screen, and 270 or more bring it in from the left.
                if (this.heading >= 270) {
                    startX = this.heading - 360;
                    graphics.setClip(startX, 59, 90, 43);
                    graphics.drawImage(this.backgroundA, startX, 59, 20);
                } else if (this.heading <= 176) {
                    graphics.setClip(this.heading, 59, 90, 43);
                    graphics.drawImage(this.backgroundA, this.heading, 59, 20);
                }
                int yOffset = this.ringCounter > 10 ? 0 : 3;
                startX = this.heading + 90;
                if (startX >= 360) {
                    startX -= 360;
                }
                if (yOffset > 0) {
                    count = 12;
                } else {
                    count = 9;
                }
                // With heading 100, the 30 px tiles start at 190. They are skipped until 340,
                // which is drawn at -20, and then 10, 40 and 70 are drawn within 9 tiles.
                for (int i = 0; i < count; i++) {
                    if (startX >= 360) {
                        startX -= 360;
                    }
                    if (startX >= 330) {
                        graphics.setClip(startX - 360, 59 - yOffset, 30, 43);
                        graphics.drawImage(this.backgroundB, startX - 360, 90 - yOffset, 20);
                    } else if (startX <= 176) {
                        graphics.setClip(startX, 59 - yOffset, 30, 43);
                        graphics.drawImage(this.backgroundB, startX, 90 - yOffset, 20);
                    }
                    startX += 30;
                }
                return;
            case 1:
                graphics.setColor(6724095);
                graphics.fillRect(0, 0, 176, 134);
                stripIndex = this.laneIndex;
                // The band heights add up to 74, so the bands fill from y 134 to 208. Their
                // colours start at laneIndex and step by one, so each forward or back step shifts
                // every band one colour.
                int[] strips = {26333, 30702, 35071};
                int[] stripLines = {1, 3, 4, 6, 8, 12, 18, 22};
                int startY = 134;
                for (int i = 0; i < stripLines.length; i++) {
                    graphics.setColor(strips[stripIndex]);
                    graphics.fillRect(0, startY, 176, stripLines[i]);
                    startY += stripLines[i];
                    stripIndex++;
                    if (stripIndex > 2) {
                        stripIndex = 0;
                    }
                }
                // Four sky copies 90 degrees apart, drawn at y 20, 25, 30 and 35. A copy is drawn
                // only when its x is below 176 or, moved left by 360, above 330.
                startX = this.scrollAngle;
                for (int i = 0; i < 4; i++) {
                    if (startX > 330) {
                        graphics.drawImage(ScreenBase.backgroundImage, startX - 360, 20 + (i * 5), 20);
                    } else if (startX < 176) {
                        graphics.drawImage(ScreenBase.backgroundImage, startX, 20 + (i * 5), 20);
                    }
                    startX += 90;
                    if (startX >= 360) {
                        startX -= 360;
                    }
                }
                return;
            case 2:
                graphics.setColor(5623039);
                graphics.fillRect(0, 0, 176, 94);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(14522692);
                graphics.fillRect(0, 94, 176, 208);
                if (this.heading >= 270) {
                    startX = this.heading - 360;
                    graphics.setClip(startX, 59, 90, 43);
                    graphics.drawImage(this.backgroundA, startX, 59, 20);
                } else if (this.heading <= 176) {
                    graphics.setClip(this.heading, 59, 90, 43);
                    graphics.drawImage(this.backgroundA, this.heading, 59, 20);
                }
                startX = this.heading + 90;
                if (startX >= 360) {
                    startX -= 360;
                }
                for (int i = 0; i < 9; i++) {
                    if (startX >= 360) {
                        startX -= 360;
                    }
                    if (startX >= 330) {
                        graphics.setClip(startX - 360, 59, 30, 43);
                        graphics.drawImage(this.backgroundB, startX - 360, 68, 20);
                    } else if (startX <= 176) {
                        graphics.setClip(startX, 59, 30, 43);
                        graphics.drawImage(this.backgroundB, startX, 68, 20);
                    }
                    startX += 30;
                }
                // The same four copies as style 1, higher up at y 5, 8, 11 and 14.
                startX = this.scrollAngle;
                graphics.setClip(0, 0, 176, 208);
                for (int i = 0; i < 4; i++) {
                    if (startX > 330) {
                        graphics.drawImage(ScreenBase.backgroundImage, startX - 360, 5 + (i * 3), 20);
                    } else if (startX < 176) {
                        graphics.drawImage(ScreenBase.backgroundImage, startX, 5 + (i * 3), 20);
                    }
                    startX += 90;
                    if (startX >= 360) {
                        startX -= 360;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * One tick of screen 6. Modes 0 and 2 page the chapter over the scene, mode 1 plays and mode 3
     * waits for -6.
     */
    public final void update() {
        int key = ScreenBase.lastKey;
        switch (this.mode) {
            case (byte) 0:
            case (byte) 2:
                // Projects first so the scene under the text matches the current positions.
                project();
                ScreenBase.lastKey = 100;
                ScreenBase.keyConsumed = false;
                // When handleKey reports true, mode 0 moves on to play and mode 2 ends the
                // chapter.
                if (handleKey(key)) {
                    if (this.mode == (byte) 0) {
                        this.mode = (byte) 1;
                    } else {
                        endChapter();
                    }
                }
                return;
            case (byte) 1:
                play(key);
                return;
            case (byte) 3:
                // In the failed state only -6 acts, and it leaves this screen for screen 1.
                if (key == -6) {
                    ScreenBase.lastKey = 100;
                    ScreenManager.hideScreen((byte) 6);
                    ScreenManager.showScreen((byte) 1);
                }
                return;
            case (byte) 4:
                // A key pressed during a cut-scene is dropped.
                ScreenBase.lastKey = 100;
                updateHelicopter();
                return;
            case (byte) 5:
                ScreenBase.lastKey = 100;
                updateReunion();
                return;
            case (byte) 6:
                // From the credits, -6 advances SaveData before going to screen 1.
                if (key == -6) {
                    ScreenBase.lastKey = 100;
                    SaveData.advance();
                    ScreenManager.hideScreen((byte) 6);
                    ScreenManager.showScreen((byte) 1);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sets the chapter and prepares its text. Callers set mode themselves.
     */
    public final void startChapter(byte chapter) {
        this.chapter = chapter;
        initChapter();
        wrapCurrentLine();
    }

    /**
     * After map 0 or 1 the helicopter scene follows. Map 2 goes on from chapter 5 to chapter 7,
     * then the reunion, which leads to chapter 6, and that to the credits.
     */
    private void endChapter() {
        if (this.chapter == (byte) 5) {
            startChapter((byte) 7);
            return;
        }
        // Releases images under the old mode, switches mode, then loads for the new one. Swapping
        // these steps would release or load the wrong set.
        unloadAssets();
        switch (this.chapter) {
            case (byte) 7:
                this.mode = (byte) 5;
                break;
            case (byte) 6:
                this.mode = (byte) 6;
                break;
            default:
                this.mode = (byte) 4;
                break;
        }
        loadAssets();
    }

    /**
     * sceneStep is the step of the scene: 0 the helicopter hovers while waitTicks counts, 1 the
     * person moves along the rope while moveTicks counts, 2 the helicopter leaves to the right.
     */
    private void updateHelicopter() {
        switch (this.sceneStep) {
            case (byte) 0:
                this.waitTicks = (byte) (this.waitTicks + 1);
                if (this.waitTicks >= (byte) 10) {
                    this.sceneStep = (byte) 1;
                }
                return;
            case (byte) 1:
                this.moveTicks = (byte) (this.moveTicks + 1);
                int personY = personY();
                // On map 0 the person climbs from 198 until at or above 25, which takes 44 ticks.
                // On map 1 the person goes down from 25 until at or below 55, which takes 8 ticks.
                if (SaveData.cursor == (byte) 0 ? personY <= this.planeY + 20 : personY >= this.ropeEndY) {
                    this.sceneStep = (byte) 2;
                }
                return;
            default:
                // 4 px per tick: from x 88 the plane passes 168 after 21 ticks, and from 41 after
                // 32.
                this.planeX = (short) (this.planeX + 4);
                if (this.planeX > this.scrollMaxA) {
                    // Releases the scene images while mode is still 4, then advances SaveData,
                    // since startLevel reads SaveData.cursor for the next map.
                    unloadAssets();
                    SaveData.advance();
                    startLevel();
                }
                return;
        }
    }

    // The two come in from the sides until they meet in the middle, then wait.
    private void updateReunion() {
        // 22 ticks at 4 px bring the right edge of the boy and the left edge of the girl to x 88,
        // the screen centre.
        if (this.moveTicks < (byte) 22) {
            this.moveTicks = (byte) (this.moveTicks + 1);
        } else if (this.waitTicks < (byte) 10) {
            this.waitTicks = (byte) (this.waitTicks + 1);
        } else {
            // Leaves the scene under mode 5, then loads the map's level images for mode 2, so
            // chapter 6 is drawn over the level scene.
            unloadAssets();
            this.mode = (byte) 2;
            loadAssets();
            startChapter((byte) 6);
        }
    }

    // On map 0 the person climbs up from the sea; on map 1 goes down to the island.
    private int personY() {
        if (SaveData.cursor == (byte) 0) {
            // The climber goes up 4 px per tick from the rope's end; on map 1 the person goes down
            // from 20 px below the plane.
            return this.ropeEndY - 4 * this.moveTicks;
        }
        return this.planeY + 20 + 4 * this.moveTicks;
    }

    private void play(int key) {
        // A held key acts every tick; the key is cleared once it is released, so a short press
        // acts once.
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                turnLeft(!ScreenBase.keyConsumed);
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                turnRight(!ScreenBase.keyConsumed);
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                moveStep(Canvas.UP);
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                moveStep(Canvas.DOWN);
                break;
            case Canvas.KEY_NUM1:
                moveStep(Canvas.KEY_NUM1);
                break;
            case Canvas.KEY_NUM3:
                moveStep(Canvas.KEY_NUM3);
                break;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                fireShot();
                break;
            case Canvas.KEY_POUND:
                if (this.bombs > (byte) 0 && this.bombTimer == (byte) -1) {
                    this.bombs = (byte) (this.bombs - 1);
                    this.bombTimer = (byte) 5;
                }
                break;
            // Leaving play returns straight away, so no timers or enemies advance this tick.
            case -6:
                ScreenBase.lastKey = 100;
                ScreenBase.keyConsumed = false;
                ScreenBase.hideDifficulty = true;
                ScreenManager.hideScreen((byte) 6);
                ScreenManager.showScreen((byte) 1);
                return;
            default:
                break;
        }
        // A key already marked consumed is cleared, so it will not act again next tick.
        if (ScreenBase.keyConsumed) {
            ScreenBase.lastKey = 100;
        }
        // All counters step after input, so a shot or bomb started this tick is already one lower
        // when painted.
        if (this.shotTimer > (byte) -1) {
            this.shotTimer = (byte) (this.shotTimer - 1);
        }
        this.blinkFrame = (byte) (this.blinkFrame + 1);
        if (this.blinkFrame > (byte) 5) {
            this.blinkFrame = (byte) 0;
        }
        this.ringCounter = (byte) (this.ringCounter + 1);
        if (this.ringCounter > (byte) 20) {
            this.ringCounter = (byte) 0;
        }
        if (this.bumpTimer > (byte) -1) {
            this.bumpTimer = (byte) (this.bumpTimer - 1);
        }
        if (this.bombTimer > (byte) -1) {
            this.bombTimer = (byte) (this.bombTimer - 1);
            // The blast happens on the second tick after the pound key: 5 becomes 4 on the same
            // tick, then 3 on the next.
            if (this.bombTimer == (byte) 3) {
                clearNearbyEntities();
                this.flashPending = true;
            }
        }
        project();
        // A higher difficulty makes each enemy shot cost more health.
        int damage = Settings.difficulty == 0 ? 1 : 3;
        for (int i = this.entityCount - 1; i >= 0; i--) {
            if (this.entityType[i] != (byte) 1) {
                continue;
            }
            if (this.entityHealth[i] != (byte) -1) {
                if (this.entityActive[i]) {
                    this.entityAnim[i] = (byte) (this.entityAnim[i] + 1);
                    if (this.entityAnim[i] > (byte) 11) {
                        this.entityAnim[i] = (byte) 0;
                    }
                    this.entityTimer[i] = (byte) (this.entityTimer[i] + 1);
                    // An enemy with entityData 20 hits every 20th tick it is active, for 1 health
                    // or 3 on the higher difficulty. Off-screen enemies freeze their timer.
                    if (this.entityTimer[i] >= this.entityData[i]) {
                        this.entityTimer[i] = (byte) 0;
                        ScreenBase.health = (byte) (ScreenBase.health - damage);
                        if (ScreenBase.health < (byte) 0) {
                            ScreenBase.health = (byte) 0;
                        }
                    }
                }
            } else if (this.entityTimer[i] > (byte) 0) {
                this.entityTimer[i] = (byte) (this.entityTimer[i] - 1);
            } else if (this.entityTimer[i] == (byte) 0) {
                // The dead enemy has run out its timer and leaves the count; -1 marks it gone.
                this.entityTimer[i] = (byte) -1;
                this.targetCount = (byte) (this.targetCount - 1);
            }
        }
        // A win is checked before a loss, so the last kill on the tick that health reaches 0 still
        // counts as a win.
        if (this.targetCount == (byte) 0) {
            // The shot and the bomb stop with play, so neither stays painted over the chapter.
            this.shotTimer = (byte) -1;
            this.bombTimer = (byte) -1;
            startChapter((byte) (2 * SaveData.cursor + 1));
            this.mode = (byte) 2;
        } else if (ScreenBase.health == (byte) 0) {
            this.mode = (byte) 3;
        }
    }

    /**
     * Projects every entity still there to the screen, for fireShot and the paint.
     */
    public final void project() {
        for (int i = this.entityCount - 1; i >= 0; i--) {
            // Dead entities are skipped and keep their last screen values, so a dying enemy is
            // drawn where it was last seen.
            if (this.entityHealth[i] == (byte) -1) {
                continue;
            }
            this.entityOriginX[i] = screenX(this.entityX[i], this.entityY[i]);
            this.entityOriginY[i] = screenY(this.entityX[i], this.entityY[i]);
            // Only positions ahead of the viewer are projected; the rest are marked inactive with
            // size row -1.
            int forward = 480 - this.entityOriginY[i];
            if (forward > 0) {
                int[] point = projectPoint(this.entityOriginX[i], this.entityOriginY[i], forward);
                this.entityScreenX[i] = (short) point[0];
                this.entityScreenY[i] = (short) point[1];
                this.entityLevel[i] = (byte) point[2];
                int width = entityWidth(i, this.entityLevel[i]);
                // Visible when any part is on screen: at x -30 with width 40, -30 + 40 > 0, so it
                // is active.
                this.entityActive[i] = point[0] + width > 0 && point[0] - width < 176;
            } else {
                this.entityActive[i] = false;
                this.entityLevel[i] = (byte) -1;
            }
        }
    }

    /**
     * Modes 0 to 3 paint the level scene with text over it. Modes 4 and 5 paint the cut-scenes and
     * mode 6 the credits.
     */
    public final void paint(Graphics graphics) {
        switch (this.mode) {
            case (byte) 0:
            case (byte) 1:
            case (byte) 2:
            case (byte) 3:
                paintScene(graphics);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(16777215);
                graphics.setFont(ScreenBase.font);
                if (this.mode == (byte) 0 || this.mode == (byte) 2) {
                    draw(graphics);
                } else if (this.mode == (byte) 3) {
                    graphics.drawString(TextResources.failMessages[0], 88, 104 - ScreenBase.font.getHeight(), 17);
                    graphics.drawString(TextResources.failMessages[1], 88, 104, 17);
                } else if (this.bumpTimer > (byte) 0) {
                    // In play mode the border text shows while bumpTimer is above 0, for 19 ticks
                    // after a bump.
                    graphics.drawString(TextResources.border, 88, 104, 17);
                }
                return;
            case (byte) 4:
                graphics.setClip(0, 0, 176, 208);
                paintBackground(graphics, SaveData.cursor == (byte) 0 ? 0 : 2);
                graphics.setClip(0, 0, 176, 208);
                if (this.sceneStep < (byte) 2) {
                    graphics.setColor(0);
                    // The rope is drawn only before the helicopter leaves.
                    graphics.drawLine(this.ropeX, this.planeY, this.ropeX, this.ropeEndY);
                }
                // On map 1 the person is drawn throughout, hanging 20 px below the plane until
                // step 1 moves them.
                if (this.sceneStep == (byte) 1 || SaveData.cursor == (byte) 1) {
                    graphics.drawImage(this.flashPersonImage, this.ropeX, personY(), 17);
                }
                graphics.drawImage(this.flashPlaneImage, this.planeX, this.planeY, 20);
                return;
            case (byte) 5:
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(this.flashBackgroundImage, 0, 0, 20);
                // The boy is anchored by his bottom-right corner and the girl by her bottom-left,
                // so both reach x 88 together.
                graphics.drawImage(this.flashBoyImage, 4 * this.moveTicks, 190, 40);
                graphics.drawImage(this.flashGirlImage, 176 - 4 * this.moveTicks, 190, 36);
                return;
            case (byte) 6:
                // The rows are centred on the screen.
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(16777215);
                graphics.setFont(ScreenBase.font);
                Vector rows = new Vector();
                wrapText(TextResources.credits, rows);
                int rowHeight = ScreenBase.font.getHeight() + 2;
                // With 5 rows and a font height of 12, rows are 14 px apart and start at 104 - 70
                // / 2 = 69.
                int y = 104 - rows.size() * rowHeight / 2;
                for (int i = 0; i < rows.size(); i++) {
                    graphics.drawString((String) rows.elementAt(i), 88, y + i * rowHeight, 17);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the background, the entities from far to near, then sparks, the overlay and the HUD,
     * so nearer objects and the HUD cover farther ones.
     */
    public final void paintScene(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        paintBackground(graphics, SaveData.cursor);
        // Far to near: a smaller origin y lies further ahead.
        int[] order = new int[this.entityCount];
        int shown = 0;
        for (int i = 0; i < this.entityCount; i++) {
            // Dead enemies still counting down are drawn even though health is -1.
            boolean dying = this.entityType[i] == (byte) 1 && this.entityTimer[i] > (byte) 0;
            if (this.entityActive[i] && (this.entityHealth[i] != (byte) -1 || dying)) {
                int j = shown++;
                // Insertion sort on origin y: entities with origin y 300, 450 and 420 are drawn in
                // that order of distance, 300 first and 450 last.
                while (j > 0 && this.entityOriginY[order[j - 1]] > this.entityOriginY[i]) {
                    order[j] = order[j - 1];
                    j--;
                }
                order[j] = i;
            }
        }
        for (int k = 0; k < shown; k++) {
            int i = order[k];
            byte level = this.entityLevel[i];
            int w = entityWidth(i, level);
            int h = entityHeight(i, level);
            // x becomes the left edge. y stays the base line, and each painter offsets it as its
            // sprite needs.
            int x = this.entityScreenX[i] - (w >> 1);
            int y = this.entityScreenY[i];
            switch (this.entityType[i]) {
                case (byte) 0:
                    paintStone(graphics, x, y - (h >> 1), w, h, level);
                    break;
                case (byte) 1:
                    paintEnemy(graphics, x, y, w, h, level, this.entityAnim[i]);
                    break;
                case (byte) 2:
                    paintHealer(graphics, x, y, w, h, level);
                    break;
                case (byte) 3:
                    paintBomb(graphics, x, y, w, h, level);
                    break;
                case (byte) 4:
                    paintIsland(graphics, x, y - (h >> 1), w, h, level);
                    break;
                case (byte) 5:
                    paintTreetop(graphics, x, y, w, h, level);
                    // The trunk and treetop use the left edge, while the bottom takes the centre
                    // x.
                    paintTreeBottom(graphics, this.entityScreenX[i], y, w, h, level);
                    break;
            }
        }
        paintSparks(graphics);
        paintSprites(graphics);
        paintHud(graphics);
    }
}
