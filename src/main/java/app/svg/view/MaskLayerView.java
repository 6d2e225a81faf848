/*
 * Composites a mask bitmap over its owner's bitmap into an offscreen buffer the size of the owner.
 * inflate reads the src, xfermode and align attributes, loads the mask through loadMask, builds
 * the blending paint and allocates the buffer; drawMask uses paint, sourceImage and maskSource, so
 * it relies on inflate having returned true. Each drawMask call clears the buffer, draws the
 * owner's bitmap into the owner's destRect, then draws the mask translated and rotated with the
 * paint's transfer mode. getMaskedBitmap returns that result, and size changes or any change in
 * absolute mode invalidate the owner.
 */
package app.svg.view;

import listeners.BitmapSource;

import engine.Engine;

import render.XfermodeParser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xmlpull.v1.XmlPullParser;

/**
 * 蒙板视图
 *
 */
public class MaskLayerView extends BrushImageView
{
	/**
	 * 蒙板源
	 */
	public String maskSrc;
	public BitmapSource maskSource;

	/**
	 * 图片源
	 */
	public BitmapSource sourceImage;

	/**
	 * 组合画笔
	 */
	public Paint paint;

	/**
	 * 母图的蒙板遮罩效果
	 */
	public Bitmap maskedBitmap;

	/**
	 * 画布
	 */
	public Canvas canvas;

	/**
	 * 蒙板对齐方式
	 * 1.绝对位置 0：相对位置
	 */
	public int align;

	/**
	 * 蒙板控制器
	 */
	public BrushImageView owner;

	/**
	 * 构造函数
	 *
	 */
	public MaskLayerView(Engine engine, BrushImageView owner)
	{
		super(engine);
		this.owner = owner;
	}

	/**
	 * 设置属性值
	 *
	 * @param property
	 *            属性名称
	 * @param newValue
	 *            属性值
	 */
	@Override
	public void setFloatProperty(String property, float newValue)
	{
		super.setFloatProperty(property, newValue);
		// 如果是绝对位置，或者蒙板尺寸改变，需要重绘
		if (align == 1 || property.equals("width") || property.equals("height"))
		{
			owner.invalidate();
		}
	}

	/**
	 * 初始化为xml对象
	 *
	 * @param parser
	 *            xml解析器
	 * @return 是否加载成功
	 */
	public boolean inflate(XmlPullParser parser, String endTag)
	{
		// 设置基本属性
		loadAttributes(parser);

		// 获取蒙板地址
		maskSrc = parser.getAttributeValue(null, "src");

		// 获取混合方式
		String xfermode = parser.getAttributeValue(null, "xfermode");

		// 获取蒙板对齐方式
		String align = parser.getAttributeValue(null, "align");

		// Only the exact value "absolute" selects mode 1; a missing attribute or any other value
		// gives relative mode 0.
		if (align != null && align.equals("absolute"))
		{
			this.align = 1;
		} else
		{
			this.align = 0;
		}

		// 加载蒙板
		if (!loadMask())
		{
			// On failure the paint and buffer are never created, so drawMask must not run for this
			// view.
			return false;
		}

		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(XfermodeParser.parse(xfermode));

		// 创建源图
		sourceImage = engine.listener.createBitmapBuffer((int) owner.width.getValue(), (int) owner.height.getValue(), Bitmap.Config.ARGB_8888);

		return true;
	}

	/**
	 * 加载蒙板
	 *
	 * @return 加载是否成功
	 */
	public final boolean loadMask()
	{
		// Any exception from creating the source or resizing is caught and reported as false
		// instead of propagating.
		try
		{
			maskSource = engine.createSource(maskSrc, owner, 3);

			// 如果有一个尺寸为0，则取图片的尺寸
			if (width.getValue() == 0 || height.getValue() == 0)
			{
				// Both dimensions are replaced, not only the zero one: width 0 with height 50
				// takes the image's full width and height.
				setSize(maskSource.getWidth(), maskSource.getHeight());
			}

			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 绘制蒙板对象
	 */
	public void drawMask()
	{
		// 获取遮罩结果的位图
		Bitmap masked = sourceImage.getBitmap();

		if (masked == null)
		{
			return;
		}

		// The canvas is rebuilt only when the buffer returns a different bitmap, so a reused
		// bitmap keeps its canvas.
		if (masked != maskedBitmap)
		{
			maskedBitmap = masked;
			canvas = new Canvas(maskedBitmap);
		}

		// 清空图层
		maskedBitmap.eraseColor(Color.TRANSPARENT);

		// 显示母图
		Bitmap sourceBitmap = owner.getBitmap();

		if (sourceBitmap != null)
		{
			// 绘制母图
			canvas.drawBitmap(sourceBitmap, null, owner.destRect, null);
		}

		// save and restore stop the translate and rotate from piling up on the reused canvas
		// across calls.
		canvas.save();

		// 绘制蒙板
		if (align == 1)
		{
			// The owner's translation is subtracted so the mask stays at x,y in parent space while
			// the owner moves; x 100 with owner translationX 30 draws at 70 in the buffer.
			canvas.translate(x.getValue() - owner.getTranslationX(), y.getValue() - owner.getTranslationY());
		}

		else
		{
			canvas.translate(x.getValue(), y.getValue());
		}

		canvas.rotate(rotation.getValue(), pivotX.getValue(), pivotY.getValue());

		Bitmap maskBitmap = maskSource.getBitmap();

		if (maskBitmap != null)
		{
			// The paint's transfer mode decides how the mask combines with the owner pixels
			// already drawn into the buffer.
			canvas.drawBitmap(maskBitmap, null, destRect, paint);
		}

		canvas.restore();
	}

	/**
	 * 获取蒙板对齐方式
	 *
	 * @return 0：相对位置，1：绝对位置
	 */
	public int getMaskAlign()
	{
		return align;
	}

	/**
	 * 获取遮罩后的图像
	 *
	 * @return 位图
	 */
	public Bitmap getMaskedBitmap()
	{
		return maskedBitmap;
	}

}
