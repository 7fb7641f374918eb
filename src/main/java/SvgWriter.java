/**
 * Класс, выполняющий запись SVG тэгов в ColorSelection.svgContent.
 * <p>
 * Класс выполняет формирование и добавление к переменной svgContent набора
 * атрибутов и их значений для создания векторного изображения. Если необходим
 * новый тип фигуры в векторном изображении, то необходимо создание метода с
 * записью соответствующих атрибутов в переменную svgContent.
 */
public final class SvgWriter {

    /*
     * ******************************** ФОРМИРОВАНИЕ НАЧАЛА ВЕКТОРНОГО ИЗОБРАЖЕНИЯ
     * ***************************************
     */
    /**
     * заголовок файла.
     */
    public static void appendHeader() {
        // Appends the XML declaration and the opening svg tag to whatever svgContent already
        // holds, so it should be called once, on empty content. The width and height attributes
        // take the editor's screenWidth and screenHeight at the time of the call.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append("<?xml version=").append('"').append(1.0).append('"')
                .append(" encoding=").append('"').append("utf-8").append('"')
                .append("?>")
                .append("<svg xmlns=")
                .append('"').append("http://www.w3.org/2000/svg").append('"')
                .append(" xmlns:html=")
                .append('"').append("http://www.w3.org/TR/REC-html40").append('"')
                .append(" width=").append('"').append(ColorSelection.screenWidth).append('"')
                .append(" height=").append('"').append(ColorSelection.screenHeight).append('"')
                .append(">\n").toString();
    }

    /*
     * ***************************** ВЫПОЛНЕНИЕ ВЫВОДА КОНКРЕТНЫХ ГРАФИЧЕСКИХ
     * ПРИМИТИВОВ ******************************
     */
    /**
     * Выводит линию (атрибут тэга line).
     */
    public static void appendLine() {
        // Each writer copies the current svgContent into a new StringBuffer, appends one element
        // ending in a newline and assigns the String back, so elements appear in call order and
        // the copy grows with the document. The line runs from startX, startY to endX, endY and is
        // stroked with color, not strokeColor, at strokeWidth; for example, start 10, 20 and end
        // 50, 60 with width 2 give x1="10" y1="20" x2="50" y2="60" stroke-width="2".
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <line x1=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y1=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" x2=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" y2=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" stroke=").append('"').append(ColorSelection.color)
                .append('"')
                .append(" stroke-width=").append('"').append(
                ColorSelection.strokeWidth).append('"').append(" />\n")
                .toString();
    }

    /**
     * Выводит прямоугольник (атрибут элемента rect).
     */
    public static void appendRect() {
        // endX and endY are written as width and height, not as a second corner, so the caller
        // must hold sizes there: a rectangle from 10, 20 to 50, 60 needs endX 40 and endY 40. The
        // shape is filled with color and gets no stroke attribute.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <rect x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" width=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" height=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"')
                .append(" />\n").toString();
    }

    /**
     * Выводит текст (атрибут элемента text).
     */
    public static void appendText() {
        // <, & and > in textContent are written as entities so the text stays character data.
        StringBuffer escaped = new StringBuffer();
        // Builds an escaped copy of textContent one character at a time; for example, "a<b & c"
        // becomes "a&lt;b &amp; c". textContent must be non-null, and Main sets it from a TextBox
        // string before the call. Quotes stay as they are because the text sits between tags, not
        // inside an attribute.
        for (int i = 0; i < ColorSelection.textContent.length(); i++) {
            char c = ColorSelection.textContent.charAt(i);
            if (c == '<') escaped.append("&lt;");
            else if (c == '&') escaped.append("&amp;");
            else if (c == '>') escaped.append("&gt;");
            else escaped.append(c);
        }
        // In SVG the y attribute sets the text baseline, here at startY. The fill takes color, and
        // no font attributes are written, so the viewer's default font and size apply.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <text x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"').append(">")
                .append(escaped.toString()).append("</text>\n")
                .toString();
    }

    /**
     * Выводит контур прямоугольника без заливки (атрибут элемента rect).
     */
    public static void appendRectOutline() {
        // Uses the same geometry as appendRect, with endX and endY as width and height. The fill
        // is "none", and only the outline is drawn, in color at strokeWidth.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <rect x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" width=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" height=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" fill=").append('"').append("none").append('"')
                .append(" stroke=").append('"').append(ColorSelection.color)
                .append('"').append(" stroke-width=").append('"').append(
                ColorSelection.strokeWidth)
                .append('"').append(" />\n").toString();
    }

    /**
     * Выводит эллипс (атрибут элемента ellipse).
     */
    public static void appendEllipse() {
        // startX and startY become the centre, and endX and endY the radii, so the caller must
        // hold half-axes there: an ellipse inside the box 0, 0 to 100, 60 needs the values 50, 30,
        // 50, 30. It is filled with color and has no stroke.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <ellipse cx=").append('"').append(
                ColorSelection.startX).append('"').append(" cy=").append('"')
                .append(ColorSelection.startY).append('"').append(" rx=")
                .append('"').append(ColorSelection.endX).append('"').append(
                " ry=").append('"').append(ColorSelection.endY).append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"').append(" />\n").toString();
    }

    /**
     * Выводит контур эллипса без заливки.
     */
    public static void appendEllipseOutline() {
        // Uses the same centre and radii as appendEllipse, but the interior stays empty and only
        // the outline is drawn, in color at strokeWidth.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <ellipse cx=").append('"').append(
                ColorSelection.startX).append('"').append(" cy=").append('"')
                .append(ColorSelection.startY).append('"').append(" rx=")
                .append('"').append(ColorSelection.endX).append('"').append(
                " ry=").append('"').append(ColorSelection.endY).append('"')
                .append(" fill=").append('"').append("none").append('"')
                .append(" stroke=").append('"').append(ColorSelection.color)
                .append('"').append(" stroke-width=").append('"').append(
                ColorSelection.strokeWidth).append('"').append(" />\n")
                .toString();
    }

    /**
     * Выводит залитый прямоугольник со скруглёнными углами.
     */
    public static void appendRoundRect() {
        // The corner radii are fixed at 10 on both axes, whatever the size. SVG reduces rx to half
        // the width and ry to half the height when they exceed them, so a 12 by 12 rectangle gets
        // radii of 6. The fill takes color, and there is no stroke.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <rect x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" width=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" height=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"')
                .append(" rx=").append('"').append("10").append('"')
                .append(" ry=").append('"').append("10").append('"')
                .append(" />\n").toString();

    }

    /**
     * Выводит контур прямоугольника со скруглёнными углами без заливки.
     */
    public static void appendRoundRectOutline() {
        // The outline form of appendRoundRect: no fill, fixed radii of 10, and an edge in color at
        // strokeWidth. width and height still come from endX and endY.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <rect x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" width=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" height=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" fill=").append('"').append("none").append('"')
                .append(" rx=").append('"').append("10").append('"')
                .append(" ry=").append('"').append("10").append('"')
                .append(" stroke=").append('"').append(ColorSelection.color)
                .append('"').append(" stroke-width=").append('"').append(
                ColorSelection.strokeWidth)
                .append('"').append(" />\n").toString();
    }

    /**
     * Выводит залитый прямоугольник с обводкой цвета strokeColor.
     */
    public static void appendRectWithStroke() {
        // This method and the two after it are the only writers that use strokeColor: the interior
        // takes color, and the edge takes strokeColor at strokeWidth. RgbPicker sets strokeColor
        // as "#" plus six hex digits, for example "#ff0a00".
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <rect x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" width=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" height=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"')

                .append(" stroke=").append('"').append(
                ColorSelection.strokeColor).append('"').append(
                " stroke-width=").append('"').append(ColorSelection.strokeWidth)
                .append('"').append(" />\n").toString();
    }

    /**
     * Выводит залитый эллипс с обводкой цвета strokeColor.
     */
    public static void appendEllipseWithStroke() {
        // The ellipse counterpart of appendRectWithStroke: centre at startX, startY, radii endX
        // and endY, fill from color, and an outline in strokeColor at strokeWidth.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <ellipse cx=").append('"').append(
                ColorSelection.startX).append('"').append(" cy=").append('"')
                .append(ColorSelection.startY).append('"').append(" rx=")
                .append('"').append(ColorSelection.endX).append('"').append(
                " ry=").append('"').append(ColorSelection.endY).append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"')
                .append(" stroke=").append('"').append(
                ColorSelection.strokeColor).append('"').append(
                " stroke-width=").append('"').append(ColorSelection.strokeWidth)
                .append('"').append(" />\n").toString();
    }

    /**
     * Выводит залитый прямоугольник со скруглёнными углами и обводкой цвета strokeColor.
     */
    public static void appendRoundRectWithStroke() {
        // Combines the fixed corner radii of 10 from appendRoundRect with the fill and edge of
        // appendRectWithStroke. width and height still come from endX and endY, so the same sizing
        // rule as the plain rectangle applies.
        ColorSelection.svgContent = new StringBuffer().append(ColorSelection.svgContent)
                .append(" <rect x=")
                .append('"').append(ColorSelection.startX).append('"')
                .append(" y=").append('"').append(ColorSelection.startY)
                .append('"')
                .append(" width=").append('"').append(ColorSelection.endX)
                .append('"')
                .append(" height=").append('"').append(ColorSelection.endY)
                .append('"')
                .append(" fill=").append('"').append(ColorSelection.color)
                .append('"')
                .append(" rx=").append('"').append("10").append('"')
                .append(" ry=").append('"').append("10").append('"')
                .append(" stroke=").append('"').append(
                ColorSelection.strokeColor).append('"').append(
                " stroke-width=").append('"').append(ColorSelection.strokeWidth)
                .append('"').append(" />\n").toString();
    }
}
