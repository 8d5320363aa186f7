/*
 * Models a user parsed from a JSON object or rebuilt from a Parcel, exposing an id, an
 * HTML-decoded name, a homepage and a portrait resource. parse reads known keys and skips the
 * rest. It turns an embedded "Error" object or any reader failure into a PrinofenException. The
 * summary and link texts are the same highlighted friendship sentence built from the name. The
 * Parcel constructor must read fields in the exact order writeToParcel writes them.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.ParcelHelper;
import cn.com.prinofen.connect.util.SpanHelper;

import java.io.IOException;
import java.net.SocketException;

/**
 * 作者模型
 */
public class Author extends FeedContent implements Parcelable, Parsable, Typed {

    public Author() {}
	
    /**
     * Parses immediately, so a failure propagates out of the constructor as PrinofenException.
     */
    public Author(JsonReader parser) throws PrinofenException {
        this.parse(parser);
    }

    @Override
    final public ConnectResource getThumbnail() {
        return portrait;
    }

    public final void setUserId(int id) {
        userId = id;
    }
	
	/**
	 * 从JSON解释联系人信息
	 * @param parser JSON数据解释器
	 */
    @Override
    public final void parse(JsonReader parser) throws PrinofenException {
    	try {
	        // The reader must be positioned at the start of an object; otherwise beginObject
	        // throws IllegalStateException, which is reported below as PARSE_ERROR.
	        parser.beginObject();
	        while(parser.hasNext()) {
	        	String name = parser.nextName();
	        	//作者ID
	        	if(name.equals("id")) {
	        		userId = parser.nextInt();
	        	} else if(name.equals("name")) {//作者昵称
	        		this.name = HtmlDecoder.decode(parser.nextString());
	        	} else if(name.equals("homepage")) {//作者主页
	        		homepage = parser.nextString();
	        	} else if(name.equals("portrait")) {//作者头像
	        		// Portraits are typed as icons, so their cache path falls under the icon
	        		// directory.
	        		portrait = new ConnectResource(parser.nextString(), ConnectResource.TYPE_ICON);
	        	} else if(name.equals("Error")) {
	        		ErrorResponse error = new ErrorResponse(parser);
	        		// An "Error" member aborts parsing: its code and description become the
	        		// exception's code and message, with "Author" as the detail.
	        		throw new PrinofenException(error.getErrorCode(), error.getErrorDesc(), "Author");
	        	} else {
	        		parser.skipValue();
	        	}
	        }
	        parser.endObject();
    	} catch (SocketException e) {
    		// SocketException is a subclass of IOException, so this clause must stay before the
    		// IOException one or it would never run.
    		throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(),"操作失败，请重试");
    	} catch (IOException e) {
            // IOException and IllegalStateException both map to PARSE_ERROR, so callers only
            // handle PrinofenException.
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(),"Author");
        } catch (IllegalStateException e) {
        	e.printStackTrace();
            // 解析错误
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(),"Author");
        }
	}

	public final void setPortrait(ConnectResource res) {
        portrait = res;
    }

    public final void setName(String name) {
        this.name = name;
    }

    final public String getTypeName() {
        return "Author";
    }
    
    /**
     * 摘要信息，需要加亮显示
     */
    @Override
    public final SpannableStringBuilder getSummaryText() {
    	// The second argument, name.length() + 2, counts the two-character prefix "和 " plus the
    	// name; for name "Li" it is 4, the index just after the name.
    	return SpanHelper.createHighlightSpan("和 " + name + " 成为好友", name.length() + 2);
    }

	/**
     * 链接信息，需要加亮显示
     */
    @Override
    public final SpannableStringBuilder getLinkText() {
    	return SpanHelper.createHighlightSpan("和 " + name + " 成为好友", name.length() + 2);
    }
    

	@Override
	public int describeContents() {
		return 0;
	}	

    final public int getUserId() {
        return userId;
    }

    final public String getName() {
        return name;
    }

    public final ConnectResource getPortraitResource() {
        return portrait;
    }

    public Author(Parcel source) {
        userId = source.readInt();
        name = ParcelHelper.readString(source);
        homepage = ParcelHelper.readString(source);
        // A flag of 1 means a portrait follows; 0 leaves portrait null.
        if(source.readInt() == 1) {
            portrait = source.readParcelable(ConnectResource.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order (id, name, homepage, flag, portrait) must match the Parcel constructor's
        // read order.
        dest.writeInt(userId);
        ParcelHelper.writeString(dest, name);
        ParcelHelper.writeString(dest, homepage);
        if(portrait != null){
        	dest.writeInt(1);
            dest.writeParcelable(portrait,flags);
        } else {
        	dest.writeInt(0);
        }
    }

    public final static Parcelable.Creator CREATOR = new AuthorCreator();
    private String name;
    private ConnectResource portrait;
	private String homepage;
	private int userId;
}
