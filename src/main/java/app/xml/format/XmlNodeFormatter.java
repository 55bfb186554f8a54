/*
 * Renders a DOM tree as indented, colour-styled XML text by calling appendNode recursively, with
 * every call appending to one shared StyledTextBuilder. Each non-text node writes its open tag and
 * then its attributes, with known numeric layout values turned back into names. It then writes its
 * children and a closing tag, and wraps all of that in a LeadingMarginSpan so that nested nodes
 * sit further right. Text that is not blank is written trimmed on its own line, and blank text is
 * dropped. The fields depth, processed and stopped carry state across the recursion; output and
 * styles must be assigned before the first call, and listener, if set, receives a running count as
 * each node closes.
 */
package app.xml.format;

import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;

import app.xml.style.Theme;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Settings and progress live in public fields and there is no constructor, so a caller configures
 * an instance by assignment. Nothing resets processed, so reusing one instance for a second tree
 * continues the count from the first.
 */
public class XmlNodeFormatter{
    /**
     * Nesting level of the node being written. Starting at -1 means the first appendNode raises it
     * to 0 for the root, and each call lowers it again on the way out, so it is back at -1 after a
     * whole tree.
     */
    public int depth = -1;
    /**
     * The single target that every recursive call appends to. Its length is read as span start and
     * end offsets, so those offsets only line up if nothing else writes to it during a call.
     */
    public StyledTextBuilder output;
    /**
     * Supplies the keyword, string and plain text colours. It is read for every non-text node, so
     * it has to be assigned before appendNode runs.
     */
    public Theme styles;
    /**
     * Number of non-text nodes finished so far. It is raised once per node after its closing tag
     * and span are written, and it is the value handed to listener.
     */
    public int processed = 0;
    /**
     * Optional. When it is null, appendNode simply skips the progress callback.
     */
    public LineListener listener;
    /**
     * When true, appendNode returns at entry without writing. Calls already running still finish
     * their own closing tags, so setting it mid-tree closes the open elements but skips every
     * remaining sibling and child.
     */
    public boolean stopped = false;
    /**
     * Counts the root plus every node reached through child lists by recursion, including text and
     * comment nodes; attributes are not children, so they are not counted. For example, an element
     * holding one text node and one empty child element gives 1 + 1 + 1 = 3.
     */
    public int countNodes(Node root)
    {
        int counter = 1;
        // A leaf returns just its starting 1, because its child list has length 0 and the loop
        // never runs.
        for(int i = 0;i< root.getChildNodes().getLength();i++)
        {
            counter+= countNodes(root.getChildNodes().item(i));
        }
        return counter;
    }
    public final void appendNode(Node node)
    {
        // This check comes before anything else, so a stopped formatter leaves output, depth and
        // processed untouched.
        if(stopped)
            return;
        // The start offset is taken before anything is written, so the span set at the end covers
        // this node's open tag, attributes, children and closing tag together.
        int start = output.length();
        // Whitespace-only text, such as the line breaks between tags in a parsed file, is dropped
        // here. Because it returns early, it changes neither depth nor processed.
        if(node instanceof Text && node.getNodeValue().trim().length()==0)
            return;
        // Other text is written as it stands on its own line, indented under its element.
        if(node instanceof Text)
        {
            output.append(node.getNodeValue().trim()).append("\n");
            // The span indents the first line by 15 pixels and wrapped lines by 20. It includes
            // the trailing newline so it covers exactly that one paragraph, and text nodes add
            // nothing to processed.
            output.setSpan(new LeadingMarginSpan.Standard(15,20),start,output.length(),0);
            return;
        }
        // Depth is raised before writing so that the indent chosen at the end reflects this node's
        // own level. Any node that is not Text, a comment for example, also takes this path and is
        // shown under its getNodeName.
        depth++;
        // The trailing space separates the name from the first attribute. For a node without
        // attributes the space stays before the bracket, giving for example "<View />".
        output.appendStyled(styles.keywordStyles(),"<"+node.getNodeName()+" ");
        if(node.hasAttributes())
        {
            //start of attributes
            int attributeStart = output.length()-1;
            // Each attribute goes through the same rewrite and print steps. The order is the order
            // in which getAttributes returns them.
            for(int i=0;i<node.getAttributes().getLength();i++)
            {
                // With two or more attributes each one begins on a new line. A single attribute
                // stays on the tag's own line, as in <View a="1" />.
                if (node.getAttributes().getLength()>1)
                {
                    output.append("\n");
                }
                Node attribute = node.getAttributes().item(i);
                String key = attribute.getNodeName();
                String value = attribute.getNodeValue();
                // map numeric attribute values back to their XML names, by the name without its
                // namespace prefix (decoded binary XML gives "ns0:layout_width")
                switch (key.substring(key.indexOf(':') + 1))
                {
                    // Width and height only rename -1 and -2. Any other number, such as a plain
                    // size, is written exactly as it came.
                    case "layout_width":
                    case "layout_height":
                        switch (value)
                        {
                            case "-1":
                                value = "match_parent";
                                break;
                            case "-2":
                                value = "wrap_content";
                                break;
                        }
                        break;
                    case "layout_gravity":
                        // Only the exact strings listed in this table are renamed. A value that is
                        // not listed passes through unchanged as its raw string.
                        switch (value)
                        {
                            case "30":
                                value = "top";
                                break;
                            case "50":
                                value = "bottom";
                                break;
                            case "3":
                                value = "left";
                                break;
                            case "5":
                                value = "right";
                                break;
                            case "10":
                                value = "center_vertical";
                                break;
                            case "70":
                                value = "fill_vertical";
                                break;
                            case "1":
                                value = "center_horizontal";
                                break;
                            case "7":
                                value = "fill_horizontal";
                                break;
                            case "11":
                                value = "center";
                                break;
                            case "77":
                                value = "fill";
                                break;
                            case "80":
                                value = "clip_vertical";
                                break;
                            case "8":
                                value = "clip_horizontal";
                                break;
                        }
                        break;
                    // This branch repeats the layout_gravity table as a separate switch, so a
                    // change to one list has to be copied to the other by hand.
                    case "gravity":
                        switch (value)
                        {
                            case "30":
                                value = "top";
                                break;
                            case "50":
                                value = "bottom";
                                break;
                            case "3":
                                value = "left";
                                break;
                            case "5":
                                value = "right";
                                break;
                            case "10":
                                value = "center_vertical";
                                break;
                            case "70":
                                value = "fill_vertical";
                                break;
                            case "1":
                                value = "center_horizontal";
                                break;
                            case "7":
                                value = "fill_horizontal";
                                break;
                            case "11":
                                value = "center";
                                break;
                            case "77":
                                value = "fill";
                                break;
                            case "80":
                                value = "clip_vertical";
                                break;
                            case "8":
                                value = "clip_horizontal";
                                break;
                        }
                        break;
                    // As in every branch here, a value missing from the inner switch is left as it
                    // is. An attribute name matching no case skips the rewrite altogether.
                    case "capitalize":
                        switch (value)
                        {
                            case "0":
                                value = "none";
                                break;
                            case "1":
                                value = "sentences";
                                break;
                            case "2":
                                value = "words";
                                break;
                            case "3":
                                value = "characters";
                                break;
                        }
                        break;
                    case "bufferType":
                        switch (value)
                        {
                            case "0":
                                value = "normal";
                                break;
                            case "1":
                                value = "spannable";
                                break;
                            case "2":
                                value = "editable";
                                break;
                        }
                        break;
                    case "breakStrategy":
                        switch (value)
                        {
                            case "0":
                                value = "simple";
                                break;
                            case "1":
                                value = "high_quality";
                                break;
                            case "2":
                                value = "balanced";
                                break;
                        }
                        break;
                    case "visibility":
                        switch (value)
                        {
                            case "0":
                                value = "visible";
                                break;
                            case "1":
                                value = "invisible";
                                break;
                            case "2":
                                value = "gone";
                                break;
                        }
                        break;
                    case "textDirection":
                        switch (value)
                        {
                            case "0":
                                value = "inherit";
                                break;
                            case "1":
                                value = "firstStrong";
                                break;
                            case "2":
                                value = "anyRtl";
                                break;
                            case "3":
                                value = "ltr";
                                break;
                            case "4":
                                value = "rtl";
                                break;
                            case "5":
                                value = "locale";
                                break;
                            case "6":
                                value = "firstStrongLtr";
                                break;
                            case "7":
                                value = "firstStrongRtl";
                                break;
                        }
                        break;
                    case "textAlignment":
                        switch (value)
                        {
                            case "0":
                                value = "inherit";
                                break;
                            case "1":
                                value = "gravity";
                                break;
                            case "2":
                                value = "textStart";
                                break;
                            case "3":
                                value = "textEnd";
                                break;
                            case "4":
                                value = "center";
                                break;
                            case "5":
                                value = "viewStart";
                                break;
                            case "6":
                                value = "viewEnd";
                                break;
                        }
                        break;
                    case "ellipsize":
                        switch (value)
                        {
                            case "0":
                                value = "none";
                                break;
                            case "1":
                                value = "start";
                                break;
                            case "2":
                                value = "middle";
                                break;
                            case "3":
                                value = "end";
                                break;
                            case "4":
                                value = "marquee";
                                break;
                        }
                        break;
                    // Only -1 has a name here. Any other repeat count is printed as the number.
                    case "marqueeRepeatLimit":
                        switch (value)
                        {
                            case "-1":
                                value = "marquee_forever";
                                break;
                        }
                        break;
                    case "textStyle":
                        switch (value)
                        {
                            case "0":
                                value = "normal";
                                break;
                            case "1":
                                value = "bold";
                                break;
                            case "2":
                                value = "italic";
                                break;
                        }
                        break;
                    case "typeface":
                        switch (value)
                        {
                            case "0":
                                value = "normal";
                                break;
                            case "1":
                                value = "sans";
                                break;
                            case "2":
                                value = "serif";
                                break;
                            case "3":
                                value = "monospace";
                                break;
                        }
                        break;
                    case "descendantFocusability":
                        switch (value)
                        {
                            case "0":
                                value = "beforeDescendants";
                                break;
                            case "1":
                                value = "afterDescendants";
                                break;
                            case "2":
                                value = "blocksDescendants";
                                break;
                        }
                        break;
                    case "layoutMode":
                        switch (value)
                        {
                            case "0":
                                value = "clipBounds";
                                break;
                            case "1":
                                value = "opticalBounds";
                                break;
                        }
                        break;
                    // There is no entry for 0, so that value stays numeric.
                    case "indeterminateBehavior":
                        switch (value)
                        {
                            case "1":
                                value = "repeat";
                                break;
                            case "2":
                                value = "cycle";
                                break;
                        }
                        break;
                    // All seven tint-mode attribute names share one value table through case
                    // fall-through.
                    case "backgroundTintMode":
                    case "foregroundTintMode":
                    case "progressTintMode":
                    case "progressBackgroundTintMode":
                    case "secondaryProgressTintMode":
                    case "indeterminateTintMode":
                    case "tintMode":
                        switch (value)
                        {
                            case "3":
                                value = "src_over";
                                break;
                            case "5":
                                value = "src_in";
                                break;
                            case "9":
                                value = "src_atop";
                                break;
                            case "14":
                                value = "multiply";
                                break;
                            case "15":
                                value = "screen";
                                break;
                            case "16":
                                value = "add";
                                break;
                        }
                        break;
                    case "scaleType":
                        switch (value)
                        {
                            case "0":
                                value = "matrix";
                                break;
                            case "1":
                                value = "fitXY";
                                break;
                            case "2":
                                value = "fitStart";
                                break;
                            case "3":
                                value = "fitCenter";
                                break;
                            case "4":
                                value = "fitEnd";
                                break;
                            case "5":
                                value = "center";
                                break;
                            case "6":
                                value = "centerCrop";
                                break;
                            case "7":
                                value = "centerInside";
                                break;
                        }
                        break;
                    case "drawingCacheQuality":
                        switch (value)
                        {
                            case "0":
                                value = "auto";
                                break;
                            case "1":
                                value = "low";
                                break;
                            case "2":
                                value = "high";
                                break;
                        }
                        break;
                    case "importantForAccessibility":
                        switch (value)
                        {
                            case "0":
                                value = "auto";
                                break;
                            case "1":
                                value = "yes";
                                break;
                            case "2":
                                value = "no";
                                break;
                            case "4":
                                value = "noHideDescendants";
                                break;
                        }
                        break;
                    case "layoutDirection":
                        switch (value)
                        {
                            case "0":
                                value = "ltr";
                                break;
                            case "1":
                                value = "rtl";
                                break;
                            case "2":
                                value = "inherit";
                                break;
                            case "3":
                                value = "locale";
                                break;
                        }
                        break;
                    case "layerType":
                        switch (value)
                        {
                            case "0":
                                value = "none";
                                break;
                            case "1":
                                value = "software";
                                break;
                            case "2":
                                value = "hardware";
                                break;
                        }
                        break;
                    case "orientation":
                        switch (value)
                        {
                            case "0":
                                value = "horizontal";
                                break;
                            case "1":
                                value = "vertical";
                                break;
                        }
                        break;
                    case "accessibilityLiveRegion":
                        switch (value)
                        {
                            case "0":
                                value = "none";
                                break;
                            case "1":
                                value = "polite";
                                break;
                            case "2":
                                value = "assertive";
                                break;
                        }
                        break;
                    case "hyphenationFrequency":
                        switch (value)
                        {
                            case "0":
                                value = "none";
                                break;
                            case "1":
                                value = "normal";
                                break;
                            case "2":
                                value = "full";
                                break;
                        }
                        break;
                }
                // The key is printed with its prefix intact even though the match above used only
                // the part after the colon. For example, "ns0:layout_width" with value "-1" prints
                // as ns0:layout_width="match_parent".
                output.appendStyled(new ForegroundColorSpan(styles.textColor()),key+"=");
                // The value is wrapped in double quotes. The trailing space separates it from the
                // next attribute or from the closing bracket.
                output.appendStyled(styles.stringStyles(),"\""+value+"\" ");
            }
            //end of attributes
            int attributeEnd = output.length();
            // The 15-pixel first and following margins apply from the space after the tag name to
            // the end of the last attribute. With several attributes this reaches every attribute
            // line as well as the tag's line.
            LeadingMarginSpan.Standard attributeIndent = new LeadingMarginSpan.Standard(15,15);
            output.setSpan(attributeIndent,attributeStart,attributeEnd,0);
        }
        // hasChildNodes also counts whitespace text. So an element whose only children are blank
        // lines gets ">" and a closing tag with nothing printed between them.
        if(!node.hasChildNodes())
        {
            output.appendStyled(styles.keywordStyles(),"/>");
        }else
        {
            output.appendStyled(styles.keywordStyles(),">");
        }
        // The newline ends the open tag's paragraph, so each child begins on a line of its own.
        output.append("\n");

        // Children go through this same method, so their spans nest inside this node's span, which
        // is set only after the loop.
        for(int i = 0;i<node.getChildNodes().getLength();i++)
        {
            appendNode(node.getChildNodes().item(i));
        }
        // This must test the same condition as the bracket choice above, so that every ">" gets a
        // closing tag and "/>" never does.
        if(node.hasChildNodes())
        output.appendStyled(styles.keywordStyles(),"</"+node.getNodeName()+">\n");

        int end = output.length();
        // The root at depth 0 gets 5 pixels and every deeper node gets 15. Nested
        // LeadingMarginSpans over one paragraph add their margins together, so a node at depth 2
        // starts its first line at 5 + 15 + 15 = 35 pixels.
        int indent = depth>0?15:5;
        // The rest margin is 5 more than the first-line margin, so wrapped lines of one tag sit
        // slightly right of where the tag begins.
        LeadingMarginSpan.Standard nodeIndent = new LeadingMarginSpan.Standard(indent,5+indent);
        // The span is set only now, so its end offset includes every child and the closing tag
        // written above.
        output.setSpan(nodeIndent,start,end,0);
        // The count rises after the span is set. The listener therefore sees nodes in closing
        // order, children before parents, with the root reported last.
        processed+=1;
        if(listener!=null)
            listener.onClose(processed);
        // Depth is lowered last, after the callback, which restores the parent's level before it
        // moves on to its next child.
        depth--;
    }

}
