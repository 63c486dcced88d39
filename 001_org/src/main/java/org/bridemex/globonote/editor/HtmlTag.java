package org.bridemex.globonote.editor;

/**
 * HTML の タグ 定数を定義
 *
 */
public enum HtmlTag {
    NOTE,

    /** 画像 */
    IMG(true),
    /** 文字に対してスタイルを変化させる */
    FONT,
    /** italic */
    I,
    /** bold */
    B,
    /** strike through */
    S,
    /** アンダーライン */
    U,

    /** リンクをはる */
    A,

    /** paragraph 段落をあらわす */
    P,

    /** チェックボックス*/
    GNTODO(true),

    /** 整列ありリスト */
    OL,

    /** 整列なしリスト */
    UL,

    /** リストの項目 */
    LI,

    /** 見出し */
    H1,
    H2,
    H3,
    H4,
    H5,
    H6;

    /***
     * HTML で　定義されている セット　を 列挙
     *
     */
    public enum HtmlAttribute {
        ALIGN,
        SIZE,
        COLOR,
        BGCOLOR,
        WIDTH,
        HEIGHT,
        HREF,
        ALT, // テキスト
        ID,
        SRC, // ファイルに対するアクセス名
        FACE,

        // インデントと段落間隔
        LEFTINDENT, RIGHTINDENT,
        SPACEABOVE, SPACEBELOW,

        CONTENT, ENDTAG, CHECKED, START,

        STYLE;

        @Override
        public final String toString() {
            // Attribute names are lowercase, so LEFTINDENT prints as "leftindent".
            return super.toString().toLowerCase();
        }
    }

    private String tagName;
    /**
     * Only IMG and GNTODO are self-closing.
     */
    boolean selfClosing = false;

    HtmlTag() {
        this(false);
    }

    /**
     * コンストラクター
     * @param selfClosing 自己閉鎖タグとして扱う場合は true
     */
    HtmlTag(boolean selfClosing) {
        this.selfClosing = selfClosing;
        // The tag name is the lowercase constant name, so GNTODO gives "gntodo".
        tagName = this.name().toLowerCase();
    }

    @Override
    public final String toString() {
        return tagName;
    }

}
