package teletext;

import app.AppUtils;
import app.time.DateFormatter;
import app.player.LogSettings;
import app.player.PlayerActivity;
import app.player.PlayerOverlayActivity;
import app.connection.UiUpdateTask;
import app.sorting.ChannelComparator;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public final class TeletextView extends View {

    public String[] rows = null;
    public Integer[] pageInput = null;
    public Integer previousPage = null;
    public Typeface typeface;
    public final WeakReference activityRef;
    public final Paint paint = new Paint();
    public float scaledDensity;
    public final int borderTop;
    public int borderLeft;
    public int whiteColor;
    public int blackColor;
    public int transparentColor;
    public int redColor;
    public int greenColor;
    public int yellowColor;
    public int magentaColor;
    public int cyanColor;

    public int blueColor;
    public Timer refreshTimer;
    public int rowHeight = 40;
    public int charOffset;
    public int textSize;
    public boolean debug;
    public final LinkedHashMap<Integer, List<Triplet>> pageLinks;
    public Integer selectedPage;
    public Integer selectedRow;
    public Integer missingPage;
    public boolean blinkToggle;

    public int currentPage;
    public final LogSettings logSettings;
    public final DateFormatter clockFormat;
    public boolean transparent;
    public boolean bold;
    public final String channelName;
    public boolean small;
    public boolean menuSplitMode;
    public final boolean scaleToScreen;
    public final int screenLong;
    public final int screenShort;
    public final boolean lowResolution;

    public TeletextView(PlayerOverlayActivity context, PlayerOverlayActivity listener, PlayerOverlayActivity assetActivity, String channelName, boolean small, int width, int height) {
        super(context);
        this.charOffset = 25;
        this.textSize = 13;
        this.debug = false;
        this.pageLinks = new LinkedHashMap<>();
        this.selectedPage = null;
        this.selectedRow = null;
        this.missingPage = null;
        this.blinkToggle = false;
        this.currentPage = 100;
        this.clockFormat = DateFormatter.forPattern(":mm:ss");
        this.transparent = false;
        this.bold = false;
        this.menuSplitMode = false;
        this.activityRef = new WeakReference(assetActivity);
        this.logSettings = listener;
        this.channelName = channelName;
        this.small = small;
        this.scaleToScreen = false;
        this.screenLong = width > height ? width : height;
        this.screenShort = width <= height ? width : height;
        boolean lowRes = width < 1300;
        this.lowResolution = lowRes;
        AppUtils.log("TeletextView Create Width " + width, false, false, false);
        if (!isInEditMode()) {
            AppUtils.log("initializeView Teletext", false, false, false);
            calculateSizes();
            loadColors();
            this.paint.setColor(this.whiteColor);
            this.paint.setAntiAlias(true);
            applyFont();
            AppUtils.log("initializeView end", false, false, false);
        }
        this.borderLeft = (small || lowRes) ? 10 : 100;
        this.borderTop = lowRes ? 25 : 50;
        startRefreshTimer();
        super.addOnAttachStateChangeListener(new TeletextAttachListener(this, listener));
    }

    public static String getColorName(int code) {
        if (code >= 16) {
            code -= 16;
        }
        if (code == 0) {
            return "BLACK";
        }
        if (code == 1) {
            return "RED";
        }
        if (code == 2) {
            return "GREEN";
        }
        if (code == 3) {
            return "YELLOW";
        }
        if (code == 4) {
            return "BLUE";
        }
        if (code == 5) {
            return "MAGENTA";
        }
        if (code == 6) {
            return "CYAN";
        }
        return code == 7 ? "WHITE" : "COLOR UNKNOWN";
    }

    public static boolean isAeohyModel() {
        String model = Build.MODEL;
        return model != null && model.toUpperCase().equalsIgnoreCase("AEOHY");
    }

    public static boolean isDigit(String str) {
        return str.equals("0") || str.equals("1") || str.equals("2") || str.equals("3") || str.equals("4") || str.equals("5") || str.equals("6") || str.equals("7") || str.equals("8") || str.equals("9");
    }

    private Map<Integer, List<Triplet>> getPagesPerRow() {
        LinkedHashMap<Integer, List<Triplet>> linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<Triplet>> entry : this.pageLinks.entrySet()) {
            for (Triplet triplet : entry.getValue()) {
                boolean containsKey = linkedHashMap.containsKey(triplet.third);
                int row = triplet.third;
                if (!containsKey) {
                    linkedHashMap.put(row, new ArrayList<>());
                }
                List<Triplet> list = linkedHashMap.get(row);
                list.add(triplet);
                Collections.sort(list, new ChannelComparator(this, 3));
            }
        }
        return linkedHashMap;
    }

    private String getPlaceholderChar() {
        return this.debug ? "Ξ" : " ";
    }

    public final void loadColors() {
        if (this.transparent) {
            this.blackColor = getResources().getColor(R.color.teletext_full_trans);
            this.transparentColor = getResources().getColor(R.color.teletext_full_trans);
            this.whiteColor = getResources().getColor(R.color.teletext_white);
            this.blackColor = getResources().getColor(R.color.teletext_black_trans);
            this.redColor = getResources().getColor(R.color.teletext_red);
            this.yellowColor = getResources().getColor(R.color.teletext_yellow);
            this.greenColor = getResources().getColor(R.color.teletext_green);
            this.magentaColor = getResources().getColor(R.color.teletext_magenta);
            this.cyanColor = getResources().getColor(R.color.teletext_cyan);
            this.blueColor = getResources().getColor(R.color.teletext_blue);
            return;
        }
        this.whiteColor = getResources().getColor(R.color.teletext_white);
        this.blackColor = getResources().getColor(R.color.teletext_black);
        this.transparentColor = getResources().getColor(R.color.teletext_full_trans);
        this.redColor = getResources().getColor(R.color.teletext_red);
        this.yellowColor = getResources().getColor(R.color.teletext_yellow);
        this.greenColor = getResources().getColor(R.color.teletext_green);
        this.magentaColor = getResources().getColor(R.color.teletext_magenta);
        this.cyanColor = getResources().getColor(R.color.teletext_cyan);
        this.blueColor = getResources().getColor(R.color.teletext_blue);
    }

    @Override
    public final void addOnAttachStateChangeListener(View.OnAttachStateChangeListener onAttachStateChangeListener) {
        super.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    public final void applyFont() {
        float density = Resources.getSystem().getDisplayMetrics().scaledDensity;
        this.scaledDensity = density;
        this.paint.setTextSize(this.textSize * density);
        if (this.bold) {
            this.typeface = Typeface.createFromAsset(((PlayerActivity) this.activityRef.get()).getAssets(), "fonts/firamonobold.ttf");
        } else {
            this.typeface = Typeface.createFromAsset(((PlayerActivity) this.activityRef.get()).getAssets(), "fonts/firamonomedium.ttf");
        }
        this.paint.setTypeface(this.typeface);
    }

    public final int getColorForCode(int code) {
        if (code >= 16) {
            code -= 16;
        }
        if (code != 0) {
            if (code == 1) {
                return this.redColor;
            }
            if (code == 2) {
                return this.greenColor;
            }
            if (code == 3) {
                return this.yellowColor;
            }
            if (code == 4) {
                return this.blueColor;
            }
            if (code == 5) {
                return this.magentaColor;
            }
            if (code == 6) {
                return this.cyanColor;
            }
            return this.whiteColor;
        }
        return this.blackColor;
    }

    public final void selectNextRow() {
        Map<Integer, List<Triplet>> pagesPerRow = getPagesPerRow();
        if (this.selectedRow == null) {
            this.selectedRow = 0;
        }
        for (int row = this.selectedRow + 1; row < 24; row++) {
            if (pagesPerRow.containsKey(Integer.valueOf(row))) {
                this.selectedPage = pagesPerRow.get(Integer.valueOf(row)).get(0).first;
                this.selectedRow = Integer.valueOf(row);
                this.logSettings.logInfo("Teletext: Selected page " + this.selectedPage);
                invalidate();
                return;
            }
        }
    }

    public int getCharOffset() {
        return this.charOffset;
    }

    public Integer getCurrentPage() {
        return Integer.valueOf(this.currentPage);
    }

    public final void selectPrevious() {
        Triplet previous = null;
        if (this.selectedPage != null) {
            Map<Integer, List<Triplet>> pagesPerRow = getPagesPerRow();
            Integer rowKey = null;
            if (this.selectedPage != null) {
                for (Map.Entry<Integer, List<Triplet>> entry : pagesPerRow.entrySet()) {
                    for (Triplet next : entry.getValue()) {
                        if (next.first == this.selectedPage.intValue()) {
                            rowKey = next.third;
                            break;
                        }
                    }
                }
            }
            if (rowKey != null) {
                for (Triplet triplet : pagesPerRow.get(rowKey)) {
                    if (triplet.first == this.selectedPage.intValue() && previous != null) {
                        Integer valueOf = Integer.valueOf(previous.first);
                        this.selectedPage = valueOf;
                        this.logSettings.logInfo("Teletext: Selected page " + valueOf);
                        invalidate();
                        return;
                    }
                    previous = triplet;
                }
            }
        }
        TeletextPage page = TeletextStore.getPreviousPage(this.currentPage);
        if (page != null) {
            showPage(page.number, false, false);
        }
    }

    public final void selectNext() {
        TeletextPage teletextPage = null;
        if (this.selectedPage != null) {
            Map<Integer, List<Triplet>> pagesPerRow = getPagesPerRow();
            Integer rowKey = null;
            if (this.selectedPage != null) {
                for (Map.Entry<Integer, List<Triplet>> entry : pagesPerRow.entrySet()) {
                    for (Triplet next : entry.getValue()) {
                        if (next.first == this.selectedPage.intValue()) {
                            rowKey = next.third;
                            break;
                        }
                    }
                }
            }
            if (rowKey != null) {
                boolean found = false;
                for (Triplet triplet : pagesPerRow.get(rowKey)) {
                    if (found) {
                        this.selectedPage = Integer.valueOf(triplet.first);
                        this.logSettings.logInfo("Teletext: Selected page " + this.selectedPage);
                        invalidate();
                        return;
                    }
                    if (triplet.first == this.selectedPage.intValue()) {
                        found = true;
                    }
                }
            }
        }
        int current = this.currentPage;
        ArrayList arrayList = new ArrayList();
        for (Object entry : TeletextStore.pages.entrySet()) {
            arrayList.add((TeletextPage) ((Map.Entry) entry).getValue());
        }
        Collections.sort(arrayList, new TeletextComparator(0));
        for (int index = 0; index < arrayList.size(); index++) {
            if (((TeletextPage) arrayList.get(index)).number.equals(Integer.valueOf(current)) && index + 1 < arrayList.size()) {
                teletextPage = (TeletextPage) arrayList.get(index + 1);
                break;
            }
        }
        if (teletextPage != null) {
            showPage(teletextPage.number, false, false);
        }
    }

    public final void selectPreviousRow() {
        Map<Integer, List<Triplet>> pagesPerRow = getPagesPerRow();
        if (this.selectedRow == null) {
            this.selectedRow = 23;
        }
        for (int row = this.selectedRow.intValue() - 1; row > 0; row--) {
            if (pagesPerRow.containsKey(Integer.valueOf(row))) {
                List<Triplet> list = pagesPerRow.get(Integer.valueOf(row));
                this.selectedPage = list.get(list.size() - 1).first;
                this.selectedRow = Integer.valueOf(row);
                this.logSettings.logInfo("Teletext: Selected page " + this.selectedPage);
                invalidate();
                return;
            }
        }
        this.selectedPage = null;
        this.selectedRow = null;
        invalidate();
    }

    public final boolean showPage(int pageNumber, boolean rememberPrevious, boolean markMissing) {
        TeletextPage teletextPage = TeletextStore.pages.get(String.valueOf(pageNumber));
        if (teletextPage != null) {
            if (rememberPrevious) {
                this.previousPage = Integer.valueOf(this.currentPage);
            }
            this.currentPage = pageNumber;
            String[] pageRows = new String[25];
            for (int row = 0; row < teletextPage.rows.length; row++) {
                String text = teletextPage.rows[row];
                pageRows[row] = text;
                // Empty header rows are taken from an earlier page that has graphics in them
                if (row > 0 && row < 4 && (text == null || text.trim().length() == 0)) {
                    int candidate = this.currentPage;
                    this.logSettings.logInfo("Teletext: Fallback: Need row from previous page, current: " + this.currentPage + " Row: " + row);
                    while (TeletextStore.getPreviousPage(candidate) != null && candidate != 100) {
                        TeletextPage previous = TeletextStore.getPreviousPage(candidate);
                        if (previous != null && !previous.number.equals(100) && !previous.number.equals(199)) {
                            String previousText = previous.rows[row];
                            boolean hasGraphics = false;
                            if (previousText != null && previousText.length() > 2
                                    && ((previousText.charAt(1) >= 16 && previousText.charAt(1) <= 23)
                                    || (previousText.charAt(2) >= 16 && previousText.charAt(2) <= 23)
                                    || '\u001d' == previousText.charAt(1) || '\u001d' == previousText.charAt(2))) {
                                hasGraphics = true;
                            }
                            if (hasGraphics) {
                                this.logSettings.logInfo("Teletext: Fallback: Getting row from previous page: " + previous.number + " Content: " + previousText);
                                pageRows[row] = previousText;
                                break;
                            }
                        }
                        candidate = previous != null ? previous.number : 100;
                    }
                }
            }
            this.rows = pageRows;
            invalidate();
            this.selectedPage = null;
            this.selectedRow = null;
            this.missingPage = null;
            this.pageInput = null;
            return true;
        }
        if (markMissing) {
            this.missingPage = Integer.valueOf(pageNumber);
        }
        this.logSettings.showTeletextUnavailable();
        return false;
    }

    public final void enterDigit(int digit) {
        Integer[] digits = this.pageInput;
        if (digits == null) {
            if (digit != 0) {
                Integer[] newDigits = new Integer[3];
                this.pageInput = newDigits;
                newDigits[0] = Integer.valueOf(digit);
                this.pageInput[1] = null;
                this.pageInput[2] = null;
            }
            invalidate();
        } else if (digits[1] != null) {
            digits[2] = Integer.valueOf(digit);
            invalidate();
            Integer valueOf = Integer.valueOf("" + this.pageInput[0] + this.pageInput[1] + this.pageInput[2]);
            if (!showPage(valueOf.intValue(), true, false)) {
                this.missingPage = valueOf;
            }
            this.pageInput = null;
        } else {
            digits[1] = Integer.valueOf(digit);
            invalidate();
        }
    }

    public final void drawBackground(Canvas canvas, int row, Integer color, int column) {
        Paint paint = this.paint;
        Integer savedColor = color != null ? Integer.valueOf(paint.getColor()) : null;
        if (color != null) {
            if (color.intValue() == this.blackColor) {
                color = Integer.valueOf(this.transparentColor);
            }
            paint.setColor(color.intValue());
        }
        int x = (column * this.charOffset) + this.borderLeft;
        int y = (row * this.rowHeight) + this.borderTop;
        int top = (y - this.rowHeight) + 2 + 0;
        int left = x - 10;
        canvas.drawRect(new Rect(left, top, (x + this.charOffset) - 10 + (column >= 38 ? 10 : 0), y + 3 + 0 + (row == 23 ? 10 : 0)), paint);
        if (savedColor != null) {
            paint.setColor(savedColor.intValue());
        }
    }

    public final void drawSixel(Canvas canvas, int row, Integer foreground, Integer backgroundColor, int column, Sixel sixel) {
        int x = (column * this.charOffset) + this.borderLeft + 0;
        int y = (row * this.rowHeight) + this.borderTop;
        Integer background = backgroundColor == null ? Integer.valueOf(this.transparentColor) : backgroundColor;
        int left = x - 10;
        int top = y - this.rowHeight + 2;
        int right = x + this.charOffset - 10;
        int bottom = y + 3;
        int height = bottom - top;
        int width = right - left;
        // Separated mosaics leave a gap around each cell
        int gap = sixel.flag ? 3 : 0;
        int halfWidth = width / 2;
        int thirdHeight = height / 3;
        int cellLeft = left + gap;
        int cellTop = top + gap;
        int leftRight = right - halfWidth - gap;
        int firstBottom = top + thirdHeight - gap;
        int rightLeft = halfWidth + cellLeft;
        int rightRight = right - gap;
        int extra = column >= 38 ? 10 : 0;
        Rect topLeft = new Rect(cellLeft, cellTop, leftRight, firstBottom);
        Rect topRight = new Rect(rightLeft, cellTop, rightRight + extra, firstBottom);
        int middleTop = cellTop + thirdHeight;
        int twoThirds = thirdHeight * 2;
        int middleBottom = top + twoThirds - gap;
        Rect middleLeft = new Rect(cellLeft, middleTop, leftRight, middleBottom);
        Rect middleRight = new Rect(rightLeft, middleTop, rightRight + extra, middleBottom);
        int lowerTop = cellTop + twoThirds;
        int lowerBottom = bottom - gap;
        Rect bottomLeft = new Rect(cellLeft, lowerTop, leftRight, lowerBottom);
        Rect bottomRight = new Rect(rightLeft, lowerTop, rightRight + extra, lowerBottom);
        Paint paint = this.paint;
        paint.setColor((sixel.hasFlag(1) ? foreground : background).intValue());
        canvas.drawRect(topLeft, paint);
        paint.setColor((sixel.hasFlag(2) ? foreground : background).intValue());
        canvas.drawRect(topRight, paint);
        paint.setColor((sixel.hasFlag(4) ? foreground : background).intValue());
        canvas.drawRect(middleLeft, paint);
        paint.setColor((sixel.hasFlag(8) ? foreground : background).intValue());
        canvas.drawRect(middleRight, paint);
        paint.setColor((sixel.hasFlag(16) ? foreground : background).intValue());
        canvas.drawRect(bottomLeft, paint);
        paint.setColor((sixel.hasFlag(64) ? foreground : background).intValue());
        canvas.drawRect(bottomRight, paint);
        if (this.debug) {
            paint.setColor(this.redColor);
            Rect rect = new Rect(left, top, right, bottom);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(this.scaledDensity * 5.0f);
            paint.setColor(this.whiteColor);
            String valueOf = String.valueOf(sixel.code);
            canvas.drawText(valueOf, 0, valueOf.length(), (float) left, (float) bottom, paint);
            canvas.drawText(String.valueOf(sixel.code), 0, String.valueOf(sixel.code).length(), (float) left, (float) bottom, paint);
            paint.setTextSize(this.scaledDensity * this.textSize);
            paint.setColor(foreground.intValue());
        }
    }

    public final void calculateSizes() {
        int longSide = this.screenLong;
        int shortSide = this.screenShort;
        int largeSize = 40;
        int smallSize = 25;
        if (this.scaleToScreen) {
            int height = (shortSide - 100) / 25;
            this.rowHeight = height;
            this.charOffset = (longSide - 300) / 40;
            this.textSize = (int) ((height / 3.0d) + 3.0d);
        } else {
            int normalRowHeight = 43;
            int mediumSize = 20;
            boolean lowRes = this.lowResolution;
            if (this.small) {
                this.rowHeight = lowRes ? 28 : normalRowHeight;
                this.charOffset = !lowRes ? 26 : mediumSize;
                if (lowRes) {
                    smallSize = 12;
                } else if (!isAeohyModel()) {
                    smallSize = 14;
                }
                this.textSize = smallSize;
            } else if (this.menuSplitMode) {
                this.rowHeight = lowRes ? 28 : normalRowHeight;
                this.charOffset = lowRes ? 25 : largeSize;
                if (lowRes) {
                    mediumSize = 18;
                } else if (isAeohyModel()) {
                    mediumSize = 35;
                }
                this.textSize = mediumSize;
            } else {
                this.rowHeight = lowRes ? 28 : normalRowHeight;
                this.charOffset = lowRes ? 30 : 45;
                if (lowRes) {
                    largeSize = 18;
                } else if (!isAeohyModel()) {
                    largeSize = 23;
                }
                this.textSize = largeSize;
            }
        }
        this.logSettings.logInfo("Teletext: Screen size: " + longSide + "/" + shortSide + " CharOffset: " + this.charOffset + " Border Left: " + this.borderLeft);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        Paint paint = this.paint;
        paint.setColor(this.whiteColor);
        paint.setAlpha(255);
        LinkedHashMap<Integer, List<Triplet>> links = this.pageLinks;
        links.clear();
        String[] rowTexts = this.rows;
        int top = this.borderTop;
        LogSettings logSettings = this.logSettings;
        if (rowTexts != null) {
            for (int row = 23; row >= 0; row--) {
                String line = this.rows[row];
                if (line == null) {
                    continue;
                }
                Integer foreground = this.whiteColor;
                if (this.debug) {
                    paint.setTextSize(this.scaledDensity * 5.0f);
                    canvas.drawText(String.valueOf(row), 0, String.valueOf(row).length(), this.borderLeft, this.rowHeight * row + top, paint);
                    paint.setTextSize(this.scaledDensity * this.textSize);
                }
                StringBuilder debugText = new StringBuilder();
                // Header row: page number (or digits being typed) and the current time
                if (row == 0 && line.length() > 5) {
                    String pageText = String.valueOf(this.currentPage);
                    Integer[] input = this.pageInput;
                    if (input != null) {
                        String firstDigit = String.valueOf(input[0]);
                        Integer secondDigit = this.pageInput[1];
                        if (secondDigit != null) {
                            String firstDigits = firstDigit.concat(String.valueOf(secondDigit));
                            pageText = this.pageInput[2] != null ? firstDigits + String.valueOf(this.pageInput[2]) : firstDigits + "-";
                        } else {
                            pageText = firstDigit.concat("--");
                        }
                    }
                    String header = pageText + " ";
                    if (this.missingPage != null) {
                        if (this.blinkToggle) {
                            header = this.missingPage + " ";
                        } else {
                            header = "??? ";
                        }
                        this.blinkToggle = !this.blinkToggle;
                    }
                    int headerLength = header.length();
                    for (int length = line.substring(4).length(); length < headerLength + 25; length++) {
                        header = header + " ";
                    }
                    String body = header + line.substring(4);
                    Date date = new Date();
                    line = body + this.clockFormat.format(date);
                }
                Integer lastBackground = null;
                Integer pendingForeground = null;
                boolean separated = false;
                int column = 0;
                Integer background = null;
                Integer pageNumber = null;
                Sixel sixel = null;
                boolean mosaic = false;
                boolean holdMosaic = false;
                boolean selectionDrawn = false;
                for (int index = 0; index < line.length(); index++) {
                    if (pendingForeground != null) {
                        foreground = pendingForeground;
                        pendingForeground = null;
                    }
                    Integer nextBackground;
                    if (background != null) {
                        nextBackground = null;
                    } else {
                        nextBackground = background;
                        background = lastBackground;
                    }
                    if (column > 39) {
                        lastBackground = background;
                        background = nextBackground;
                    } else {
                        String charText = String.valueOf(line.charAt(index));
                        char charAt = line.charAt(index);
                        if (this.debug) {
                            String name;
                            if (charAt <= '\u0007') {
                                name = getColorName(charAt);
                            } else if (charAt >= '\u0010' && charAt <= '\u0017') {
                                name = "MOSAIC ".concat(getColorName(charAt));
                            } else {
                                name = charAt != ' ' && charAt != '\u007f'
                                        ? charAt == '\u0018' ? "CONCEAL"
                                        : charAt == '\u001a' ? "SIXEL LINES"
                                        : charAt == '\u001b' ? "SIXEL LINES OFF"
                                        : charAt == '\u001c' ? "BACK COLLOR OFF"
                                        : charAt == '\u001d' ? "GRAPHICS ON"
                                        : charAt == '\u001e' ? "HOLD SIXEL"
                                        : charAt == '\u001f' ? "HOLD SIXEL OFF" : String.valueOf(charAt) : "SPACE";
                            }
                            debugText.append("[" + charAt + "/" + name + "]");
                        }
                        String text = "";
                        Sixel sixelToDraw = null;
                        if (charAt <= '\u0007') {
                            // Alphanumeric colour
                            if (index > 1) {
                                text = getPlaceholderChar();
                            }
                            int next = index + 1;
                            if (next < line.length() && line.charAt(next) == '\u001d') {
                                background = getColorForCode(charAt);
                            } else {
                                foreground = getColorForCode(charAt);
                            }
                            if (mosaic || row == 0) {
                                mosaic = false;
                            }
                        } else if (charAt == '\u0018') {
                            text = getPlaceholderChar();
                            mosaic = false;
                        } else if (charAt == '\u001a') {
                            separated = true;
                        } else if (charAt == '\u001b') {
                            separated = false;
                        } else if (charAt == '\u001c') {
                            if (foreground.intValue() != this.whiteColor) {
                                String name = this.channelName;
                                if (name != null && name.toLowerCase().contains("rtl")) {
                                    nextBackground = foreground;
                                }
                            }
                            text = getPlaceholderChar();
                            background = null;
                        } else if (charAt == '\u001d') {
                            if (mosaic) {
                                background = paint.getColor();
                            }
                            text = getPlaceholderChar();
                        } else if (charAt == '\u001e') {
                            text = getPlaceholderChar();
                            holdMosaic = true;
                            sixelToDraw = sixel;
                        } else if (charAt == '\u001f') {
                            text = getPlaceholderChar();
                            holdMosaic = false;
                        } else if (charAt >= '\u0010' && charAt <= '\u0017') {
                            // Mosaic colour
                            text = getPlaceholderChar();
                            if (holdMosaic && sixel != null) {
                                pendingForeground = getColorForCode(charAt);
                                mosaic = true;
                                sixelToDraw = sixel;
                            } else {
                                int next = index + 1;
                                if (next < line.length() && line.charAt(next) == '\u001d') {
                                    background = getColorForCode(charAt);
                                    foreground = getColorForCode(charAt);
                                    text = getPlaceholderChar();
                                    mosaic = true;
                                } else {
                                    foreground = getColorForCode(charAt);
                                    mosaic = true;
                                }
                            }
                        } else if (!mosaic) {
                            if (charAt == '\u007f') {
                                text = getPlaceholderChar();
                            } else if (charAt == '\u00f7') {
                                text = "ß";
                            } else if (charAt >= ' ') {
                                text = String.valueOf(line.charAt(index));
                                // A standalone three digit number is a link to that page
                                if (index > 1 && isDigit(String.valueOf(line.charAt(index)))
                                        && isDigit(String.valueOf(line.charAt(index - 1)))
                                        && isDigit(String.valueOf(line.charAt(index - 2)))
                                        && (index < 3 || !isDigit(String.valueOf(line.charAt(index - 3))))
                                        && (index == line.length() - 1 || !isDigit(String.valueOf(line.charAt(index + 1))))) {
                                    pageNumber = Integer.valueOf(String.valueOf(line.charAt(index - 2))
                                            + String.valueOf(line.charAt(index - 1))
                                            + String.valueOf(line.charAt(index)));
                                    char before = index > 2 ? line.charAt(index - 3) : ' ';
                                    char beforeBefore = index > 3 ? line.charAt(index - 4) : ' ';
                                    char after = index < line.length() - 1 ? line.charAt(index + 1) : ' ';
                                    if (((before != '.' && before != ',') || !isDigit(String.valueOf(beforeBefore)))
                                            && after != '.' && after != ',') {
                                        if (!links.containsKey(pageNumber)) {
                                            links.put(pageNumber, new ArrayList<>());
                                        }
                                        links.get(pageNumber).add(new Triplet(pageNumber.intValue(), column, row));
                                    }
                                }
                            } else {
                                logSettings.logInfo("Teletext: Not handled ".concat(String.valueOf(line.charAt(index) + " " + (int) charAt)));
                                text = " ";
                            }
                        } else {
                            sixel = new Sixel(separated, charAt);
                            sixelToDraw = sixel;
                            text = charText;
                        }
                        paint.setColor(foreground.intValue());
                        if (background != null) {
                            drawBackground(canvas, row, background, column);
                        }
                        if (sixelToDraw != null) {
                            drawSixel(canvas, row, foreground, background, column, sixelToDraw);
                            column++;
                        } else if (text.length() > 0) {
                            int color = paint.getColor();
                            // Keep text readable when it would blend into its background
                            if (background != null && (paint.getColor() == background.intValue()
                                    || paint.getColor() == this.whiteColor && background.intValue() == this.yellowColor
                                    || paint.getColor() == this.yellowColor && background.intValue() == this.whiteColor
                                    || paint.getColor() == this.greenColor && background.intValue() == this.whiteColor
                                    || paint.getColor() == this.whiteColor && background.intValue() == this.greenColor)
                                    && !text.equals(" ") && !text.equals(getPlaceholderChar())) {
                                if (background.intValue() != this.whiteColor && background.intValue() != this.yellowColor
                                        && background.intValue() != this.greenColor) {
                                    color = this.whiteColor;
                                    paint.setColor(color);
                                } else {
                                    color = this.blackColor;
                                    paint.setColor(color);
                                }
                            }
                            if (index != 0 && index != 1 || !text.equals(getPlaceholderChar()) && !text.equals(" ")) {
                                int nextColumn = column + 1;
                                canvas.drawText(text, this.charOffset * column + this.borderLeft, this.rowHeight * row + top - (row == 0 ? 5 : 0), paint);
                                Integer selected = this.selectedPage;
                                Integer selectedRowValue;
                                if (selected != null && selected.equals(pageNumber) && !selectionDrawn && row != 0
                                        && (selectedRowValue = this.selectedRow) != null && selectedRowValue.intValue() == row
                                        && String.valueOf(this.selectedPage).length() == 3) {
                                    // Highlight the selected page link
                                    int firstColumn = nextColumn - 3;
                                    drawSixel(canvas, row, color, null, firstColumn, new Sixel(this.small ? 92 : 95));
                                    int secondColumn = nextColumn - 2;
                                    drawSixel(canvas, row, color, null, secondColumn, new Sixel(this.small ? 92 : 95));
                                    int thirdColumn = nextColumn - 1;
                                    drawSixel(canvas, row, color, null, thirdColumn, new Sixel(this.small ? 92 : 95));
                                    int savedColor = paint.getColor();
                                    paint.setColor(background == null ? this.blackColor : background.intValue());
                                    canvas.drawText(String.valueOf(String.valueOf(this.selectedPage).charAt(0)), this.charOffset * firstColumn + this.borderLeft,
                                            this.rowHeight * row + top - (row == 0 ? 5 : 0), paint);
                                    canvas.drawText(String.valueOf(String.valueOf(this.selectedPage).charAt(1)), this.charOffset * secondColumn + this.borderLeft,
                                            this.rowHeight * row + top - (row == 0 ? 5 : 0), paint);
                                    canvas.drawText(String.valueOf(String.valueOf(this.selectedPage).charAt(2)), this.charOffset * thirdColumn + this.borderLeft,
                                            this.rowHeight * row + top - (row == 0 ? 5 : 0), paint);
                                    paint.setColor(savedColor);
                                    selectionDrawn = true;
                                }
                                column = nextColumn;
                            }
                        }
                        lastBackground = background;
                        background = nextBackground;
                    }
                }
                if (lastBackground != null && column < 39) {
                    paint.setColor(lastBackground.intValue());
                    int fillColumn = column;
                    while (column < 39) {
                        drawBackground(canvas, row, null, fillColumn);
                        column++;
                        fillColumn++;
                    }
                }
                if (this.debug) {
                    logSettings.logInfo("TLX: Row: " + row + " -> " + line);
                    logSettings.logInfo("TLX: Row: " + row + " -> " + debugText.toString());
                }
            }
        }
        if (this.debug) {
            Rect rect = new Rect(this.borderLeft - 10, top, (this.charOffset * 42) - 10, this.rowHeight * 25);
            paint.setColor(this.redColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        logSettings.flush();
    }

    public final void startRefreshTimer() {
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
        Timer newTimer = new Timer();
        this.refreshTimer = newTimer;
        newTimer.schedule(new UiUpdateTask(this, 4), 1000L, 1000L);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        applyFont();
        invalidate();
    }

    public void setBorderLeft(int borderLeft) {
        this.borderLeft = this.lowResolution ? borderLeft / 2 : borderLeft;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        invalidate();
    }

    public void setMenuSplitMode(boolean menuSplitMode) {
        this.menuSplitMode = menuSplitMode;
        calculateSizes();
        applyFont();
        invalidate();
    }

    public void setSmall(boolean small) {
        this.small = small;
        calculateSizes();
        applyFont();
        invalidate();
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        loadColors();
        invalidate();
    }
}
