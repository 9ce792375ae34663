/*
 * Draws a set of textured quads, one per particle, with a GLES 2.0 shader program, choosing the
 * particle class from an effect type and feeding accelerometer readings to particles that ask for
 * them. initGl on the GL thread builds the program, and setParticleConfig stores texture resource
 * ids and the effect type. requestReload flags a rebuild that the next draw performs through
 * loadParticles. Each draw then sorts particles by depth and, per particle, rewrites the shared
 * vertex and texture-coordinate buffers, builds its MVP matrix and issues one triangle strip.
 * setViewSize supplies the aspect ratio the size and projection math depend on.
 */
package com.ixtevik.particle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.ixtevik.GlUtil;
import com.ixtevik.ResourceUtil;
import com.ixtevik.TextureHelper;
import com.filter.more.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ParticleProgram extends Program implements SensorEventListener {

    private Context context;
    /**
     * Empty until setParticleConfig, so the load run by the first draw finds no resources and
     * leaves the particle list empty.
     */
    private int[] texResIds = new int[]{};
    /**
     * Parallel arrays with one entry per resource id: the GL texture name, and the texture size
     * times getScaleFactor.
     */
    private int[] textureIds;
    private int[] particleWidths;
    private int[] particleHeights;

    private int[] shaderIds = new int[2];
    private int programId;

    private float[] projectionMatrix = new float[16]; // 投影矩阵
    private float[] viewMatrix = new float[16]; // 观察矩阵
    private float[] mvpMatrix = new float[16]; // 投影观察矩阵
    private int mvpMatrixLocation;

    private float[] vertexCoords = { // 顶点坐标
            -1.0f, 1.0f, 0.0f, // 左上
            -1.0f, -1.0f, 0.0f, // 左下
            1.0f, 1.0f, 0.0f, // 右上
            1.0f, -1.0f, 0.0f // 右下
    };
    private int positionLocation;
    private FloatBuffer vertexBuffer;

    private float[] texCoords = { // 纹理坐标
            0.0f, 0.0f, // 左上
            0.0f, 1.0f, // 左下
            1.0f, 0.0f, // 右上
            1.0f, 1.0f // 右下
    };
    private int texCoordsLocation;
    private FloatBuffer texCoordBuffer;

    /**
     * Width over height of the view, used as the frustum's half-width; this starting value holds
     * until setViewSize changes it.
     */
    private float screenRatio = 0.7453f;

    private ArrayList<Particle> particles = new ArrayList<>();
    /**
     * Every loaded effect gets this many particle instances, all of the one class picked by
     * effectType.
     */
    private int particleCount = 23;
    private int viewWidth;
    private int viewHeight;
    private int alphaLocation;

    private final Object lock = new Object();

    /**
     * True at start so the first draw runs loadParticles; set again by requestReload.
     */
    private boolean needsReload = true;
    public static int lastHeight;

    private boolean useFrameTime = false;
    private boolean updateOnDraw = false;
    private boolean resetOnDraw = false;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean sensorRegistered;
    private long frameTime;

    private float[] sensorValues;

    /**
     * Static and true until the first draw finishes; TestRender reads it to decide whether to draw
     * right after a config change.
     */
    public static boolean drawnOnce = true;

    /**
     * 99 matches none of the branches in loadParticles, so no particles exist until
     * setParticleConfig sets a type from 1 to 22.
     */
    private int effectType = 99;

    public ParticleProgram(Context context) {
        this.context = context;
        texCoordBuffer = GlUtil.createFloatBuffer(texCoords);
        vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);

        // Either the manager or the accelerometer may be null; registration and unregistration
        // both check accelerometer, so sensor code is skipped when none is found.
        sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        sensorValues = new float[3];
    }

    /**
     * Builds mvpMatrix for one particle. frustumM rewrites projectionMatrix on each call, so a
     * rotation from the previous particle never carries over; x spans ±screenRatio, y spans ±1,
     * near plane 1, far plane 20. The eye sits at z = 10 looking at the origin, so a particle
     * translated to depth d is 10 − d away and appears larger as d grows toward the eye.
     */
    private void calculateMatrix(Particle particle) {
        Matrix.setIdentityM(viewMatrix, 0);

        // 根据视口的宽高比计算横向和纵向的距离
        // setLookAtM函数中eyeZ的位越大，粒子的绘制尺寸越小
        Log.d("leftbug", "mScreenRatio: " + screenRatio);
        Matrix.frustumM(projectionMatrix, 0, -screenRatio, screenRatio, -1f, 1f, 1, getScaleFactor() * 2);

        // 在投影矩阵上应用旋转
        if(particle.hasRotation()){
            // Applied after frustumM, this rotates eye-space points about the viewing axis, that
            // is, about the screen centre rather than about the particle.
            Matrix.rotateM(projectionMatrix, 0, particle.getRotation(), 0.0f, 0.0f, 1.0f);
        }
        // 设置观察矩阵
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, getScaleFactor(), 0, 0, 0, 0, 1, 0);

        // 在观察矩阵上应用平移
        Matrix.translateM(viewMatrix, 0, particle.getX(), particle.getY(), particle.getDepth());
        // 在观察矩阵上应用旋转
        if(particle.hasPivot()){
            Matrix.translateM(viewMatrix, 0, particle.getPivotX(), particle.getPivotY(), particle.getPivotZ());
            Matrix.rotateM(viewMatrix, 0, particle.getAngle(), particle.getAxisX(), particle.getAxisY(), particle.getAxisZ());
            Matrix.translateM(viewMatrix, 0, -particle.getPivotX(), -particle.getPivotY(), -particle.getPivotZ());
        } else {
            Matrix.rotateM(viewMatrix, 0, particle.getAngle(), particle.getAxisX(), particle.getAxisY(), particle.getAxisZ());
        }

        // 将投影矩阵与观察矩阵相乘以得到最终的投影观察矩阵
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        Log.d("ParticleProgram", "calculateMatrix: " +particle.getAngle()+" "+ particle.getAxisX()+" "+particle.getAxisY());
    }

    /**
     * Needs a current GL context, so it is reached only through initGl from onSurfaceCreated; the
     * attribute and uniform names must match the raw shader sources.
     */
    private void initProgram() {
        releaseProgram();

        // 创建OpenGL程序
        String vertexShaderCode =  ResourceUtil.readRawResource(context, R.raw.effect_vertex_particle);
        String fragmentShaderCode = ResourceUtil.readRawResource(context, R.raw.effect_fragment_particle);
        programId = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);

        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordsLocation = GLES20.glGetAttribLocation(programId, "a_TexCoords");
        alphaLocation = GLES20.glGetAttribLocation(programId, "a_Alpha");
    }

    /**
     * GL ignores deleting name 0, so a call made before any program exists has no effect.
     */
    private void releaseProgram() {
        // 解绑OpenGL程序
        GLES20.glUseProgram(0);

        GLES20.glDeleteShader(shaderIds[0]);
        GLES20.glDeleteShader(shaderIds[1]);
        GLES20.glDeleteProgram(programId);
    }

    /**
     * Rebuilds everything an effect owns. Old textures are deleted and the sensor is released
     * first, so switching to an effect that needs no sensor leaves it off. A null or empty
     * resource list leaves the particle list empty.
     */
    private void loadParticles() {
        deleteTextures();

        unregisterSensor();

        particles.clear();
        int[] params = new int[2];

        if (texResIds != null && texResIds.length > 0) {
            textureIds = new int[texResIds.length];
            particleWidths = new int[texResIds.length];
            particleHeights = new int[texResIds.length];
            for (int i = 0; i < texResIds.length; i++) {
                Log.d("lizi", "loadTexture: ");
                textureIds[i] = TextureHelper.loadTexture(context, texResIds[i], params);
                // Sizes are kept at ten times the texture size: a 64 x 32 texture gives 640 x 320,
                // the same units as the view size that draw passes to particles.
                particleWidths[i] = (int)(params[0] * getScaleFactor());
                particleHeights[i] = (int)(params[1] * getScaleFactor());
            }

            particles.clear();

            Particle particle = null;
            // Types 1 to 22 map onto eight particle classes, several types sharing one class. Any
            // other type leaves particle null on every pass, so nothing is added. Each pass
            // constructs a new instance over the same shared texture and size arrays.
            for (int i = 0; i < particleCount; i++) {
                if (effectType == 1) {
                    particle = new BlowBubblesParticle(textureIds, particleWidths, particleHeights);
                } else if (effectType == 2) {
                    particle = new BlowBubblesParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 3) {
                    particle = new BlowBubblesParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 4) {
                    particle = new BlowBubblesParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 5) {
                    particle = new FireflyParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 6) {
                    particle = new GinkgoParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 7) {
                    particle = new MapleParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 8) {
                    particle = new GinkgoParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 9) {
                    particle = new MapleParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 10) {
                    particle = new PetalParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 11) {
                    particle = new SakuraParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 12) {
                    particle = new PetalParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 13) {
                    particle = new SakuraParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 14) {
                    particle = new RainParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 15) {
                    particle = new RainParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 16) {
                    particle = new RainParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 17) {
                    particle = new SnowParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 18) {
                    particle = new SnowflakeParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 19) {
                    particle = new SnowParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 20) {
                    particle = new SnowflakeParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 21) {
                    particle = new StarParticle(textureIds, particleWidths, particleHeights);
                }else if (effectType == 22) {
                    particle = new StarParticle(textureIds, particleWidths, particleHeights);
                }
                if (particle != null) {
                    particles.add(particle);
                    // sensorRegistered takes the result, so the listener is registered at most
                    // once per load; a false result lets the next particle that needs it try
                    // again.
                    if (particle.needsSensor() && !sensorRegistered && accelerometer != null) {
                        sensorRegistered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                    }
                }
            }
        }
    }

    /**
     * Ascending depth order. Since a larger depth moves a quad toward the eye at z = 10, far
     * particles are drawn first and near ones over them; no depth test is enabled here, so draw
     * order alone decides overlap.
     */
    private Comparator<Particle> depthComparator = new Comparator<Particle>() {
        @Override
        public int compare(Particle p1, Particle p2) {
            if(p1.getDepth() > p2.getDepth()){
                return 1;
            } else if (p1.getDepth() < p2.getDepth()){
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Shrinks the shared quad to this particle's size. Dividing width by viewWidth and multiplying
     * by screenRatio equals width / viewHeight, so one unit means the same on both axes: with
     * scale 1, width and height 100 and a 1080 x 1920 view, halfWidth = 100/1080 × 0.5625 ≈ 0.052
     * and halfHeight = 100/1920 ≈ 0.052.
     */
    private void updateBuffers(Particle particle) {
        try {
            float scale = particle.getScale();
            float halfWidth = scale * particle.getWidth() / viewWidth * screenRatio;
            float halfHeight = scale * particle.getHeight() / viewHeight;

            // 注意顶点坐标的顺序，需要与纹理坐标进行一一对应
            vertexCoords[0] = -halfWidth;
            vertexCoords[1] = halfHeight;

            vertexCoords[3] = -halfWidth;
            vertexCoords[4] = -halfHeight;

            vertexCoords[6] = halfWidth;
            vertexCoords[7] = halfHeight;

            vertexCoords[9] = halfWidth;
            vertexCoords[10] = -halfHeight;

            // Rewind before and after put: the first so the data lands at index 0, the second so
            // glVertexAttribPointer reads from the start.
            vertexBuffer.position(0);
            vertexBuffer.put(vertexCoords);
            vertexBuffer.position(0);

            // 纹理坐标的顶点位置也会对应变更
            texCoords[0] = particle.isFlipX() ? 1 : 0;
            texCoords[1] = particle.isFlipY() ? 1 : 0;
            texCoords[2] = particle.isFlipX() ? 1 : 0;
            texCoords[3] = particle.isFlipY() ? 0 : 1;
            texCoords[4] = particle.isFlipX() ? 0 : 1;
            texCoords[5] = particle.isFlipY() ? 1 : 0;
            texCoords[6] = particle.isFlipX() ? 0 : 1;
            texCoords[7] = particle.isFlipY() ? 0 : 1;

            texCoordBuffer.position(0);
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);
        } catch (Exception e) {

        }
    }

    /**
     * Nulling the array after deletion keeps a second call from deleting the same names again.
     */
    public void deleteTextures() {
        if (textureIds != null && textureIds.length > 0) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }
    }

    /**
     * Must run on the GL thread after initGl. A pending reload happens here, inside the frame,
     * because texture loading needs the GL context.
     */
    public void draw() {
        if (needsReload) {
            loadParticles();

            needsReload = false;
        }

        Log.d("particleTest", "mParticles.size(): " + particles.size());

        // 使用OpenGL程序
        GLES20.glUseProgram(programId);

        // 启用颜色混合功能
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source color is added unscaled while the destination is weighted by 1 − source alpha,
        // the blend for colors already multiplied by their alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // 根据先前设定的属性，使顶点和纹理坐标属性可用
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordsLocation);

        synchronized (lock) {
            // 根据深度排序
            Collections.sort(particles, depthComparator);
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            if (useFrameTime) {
                particle.updateTime(frameTime);
            }
            if (updateOnDraw) {
                particle.update();
            }
            if(resetOnDraw) {
                particle.reset();
            }

            if (particle.needsSensor()) {
                particle.applySensorValues(sensorValues);
            }
            Log.d("ParticleProgram","draw: "+particle.getAlpha()+" "+particle.getX()+" "+particle.getY());

            // Particles get the view size times getScaleFactor, the same units as particleWidths
            // and particleHeights.
            particle.setViewSize((int)(viewWidth * getScaleFactor()), (int)(viewHeight * getScaleFactor()));

            // Both steps overwrite shared state (the two buffers and mvpMatrix), so they must run
            // right before this particle's draw call.
            updateBuffers(particle);
            calculateMatrix(particle);

            if (textureIds != null && textureIds.length == 1) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            }

            // 绑定当前粒子的纹理ID
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, particle.getTextureId());
            // 向OpenGL程序传递投影观察矩阵数据
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

            // a_Alpha has no enabled array, so this constant value applies to all four vertices of
            // the quad.
            GLES20.glVertexAttrib1f(alphaLocation, particle.getAlpha());

            // 指定顶点坐标属性值的内存分配方式
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            // 指定纹理坐标属性值的内存分配方式
            GLES20.glVertexAttribPointer(texCoordsLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

            // 绘制四边形，count除以3便是顶点的数量
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCoords.length / 3);
        }

        // These flags act for one frame only: they are cleared after the loop, so a flag set
        // between frames affects the next draw and no later one.
        useFrameTime = false;
        resetOnDraw = false;
        updateOnDraw = false;

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordsLocation);

        // 取消颜色混合功能
        GLES20.glDisable(GLES20.GL_BLEND);

        drawnOnce = false;
    }

    /**
     * The ratio is recomputed only on a real size change: 1080 x 1920 gives 0.5625. A height of 0
     * gives an infinite float ratio rather than an exception.
     */
    public void setViewSize(int width, int height) {
        if (this.viewHeight != height || this.viewWidth != width) {
            this.viewWidth = width;
            this.viewHeight = height;
            Log.d("leftbug","width: "+width+" height="+height);
            this.screenRatio = (float)width / height;
        }
    }

    public void initGl() {
        initProgram();
    }

    /**
     * The constant 10 sets the eye distance, twice it sets the far plane, and it is the factor by
     * which texture and view sizes are scaled.
     */
    public static float getScaleFactor() {
        return 10.0F;
    }

    public void setParticleParamA(int index,float value){
        try{
            if(particles.size()>0){
                // index picks both the cast and the list position: index 6 casts element 6 to
                // GinkgoParticle. Indices outside 1 to 22 do nothing. An out-of-range position or
                // a failed cast is swallowed, leaving the particles unchanged.
                if(index == 1){
                    ((BlowBubblesParticle)particles.get(index)).setParamA(value);
                }else if(index == 2){
                    ((BlowBubblesParticle)particles.get(index)).setParamA(value);
                }else if(index == 3){
                    ((BlowBubblesParticle)particles.get(index)).setParamA(value);
                }else if(index == 4){
                    ((BlowBubblesParticle)particles.get(index)).setParamA(value);
                }else if(index == 5){
                    ((FireflyParticle)particles.get(index)).setParamA(value);
                }else if(index == 6){
                    ((GinkgoParticle)particles.get(index)).setParamA(value);
                }else if(index == 7){
                    ((MapleParticle)particles.get(index)).setParamA(value);
                }else if(index == 8){
                    ((GinkgoParticle)particles.get(index)).setParamA(value);
                }else if(index == 9){
                    ((MapleParticle)particles.get(index)).setParamA(value);
                }else if(index == 10){
                    ((PetalParticle)particles.get(index)).setParamA(value);
                }else if(index == 11){
                    ((SakuraParticle)particles.get(index)).setParamA(value);
                }else if(index == 12){
                    ((PetalParticle)particles.get(index)).setParamA(value);
                }else if(index == 13){
                    ((SakuraParticle)particles.get(index)).setParamA(value);
                }else if(index == 14){
                    ((RainParticle)particles.get(index)).setParamA(value);
                }else if(index == 15){
                    ((RainParticle)particles.get(index)).setParamA(value);
                }else if(index == 16){
                    ((RainParticle)particles.get(index)).setParamA(value);
                }else if(index == 17){
                    ((SnowParticle)particles.get(index)).setParamA(value);
                }else if(index == 18){
                    ((SnowflakeParticle)particles.get(index)).setParamA(value);
                }else if(index == 19){
                    ((SnowParticle)particles.get(index)).setParamA(value);
                }else if(index == 20){
                    ((SnowflakeParticle)particles.get(index)).setParamA(value);
                }else if(index == 21){
                    ((StarParticle)particles.get(index)).setParamA(value);
                }else if(index == 22){
                    ((StarParticle)particles.get(index)).setParamA(value);
                }
            }
        }catch (final Exception e){
        }
    }

    public void requestReload() {
        needsReload = true;
    }

    public void setParticleParamB(int index,float value){
        try{
            if(particles.size()>0){
                // Same dispatch as setParticleParamA, but it calls setParamB; index again names
                // the list element changed, and exceptions are discarded.
                if(index == 1){
                    ((BlowBubblesParticle)particles.get(index)).setParamB(value);
                }else if(index == 2){
                    ((BlowBubblesParticle)particles.get(index)).setParamB(value);
                }else if(index == 3){
                    ((BlowBubblesParticle)particles.get(index)).setParamB(value);
                }else if(index == 4){
                    ((BlowBubblesParticle)particles.get(index)).setParamB(value);
                }else if(index == 5){
                    ((FireflyParticle)particles.get(index)).setParamB(value);
                }else if(index == 6){
                    ((GinkgoParticle)particles.get(index)).setParamB(value);
                }else if(index == 7){
                    ((MapleParticle)particles.get(index)).setParamB(value);
                }else if(index == 8){
                    ((GinkgoParticle)particles.get(index)).setParamB(value);
                }else if(index == 9){
                    ((MapleParticle)particles.get(index)).setParamB(value);
                }else if(index == 10){
                    ((PetalParticle)particles.get(index)).setParamB(value);
                }else if(index == 11){
                    ((SakuraParticle)particles.get(index)).setParamB(value);
                }else if(index == 12){
                    ((PetalParticle)particles.get(index)).setParamB(value);
                }else if(index == 13){
                    ((SakuraParticle)particles.get(index)).setParamB(value);
                }else if(index == 14){
                    ((RainParticle)particles.get(index)).setParamB(value);
                }else if(index == 15){
                    ((RainParticle)particles.get(index)).setParamB(value);
                }else if(index == 16){
                    ((RainParticle)particles.get(index)).setParamB(value);
                }else if(index == 17){
                    ((SnowParticle)particles.get(index)).setParamB(value);
                }else if(index == 18){
                    ((SnowflakeParticle)particles.get(index)).setParamB(value);
                }else if(index == 19){
                    ((SnowParticle)particles.get(index)).setParamB(value);
                }else if(index == 20){
                    ((SnowflakeParticle)particles.get(index)).setParamB(value);
                }else if(index == 21){
                    ((StarParticle)particles.get(index)).setParamB(value);
                }else if(index == 22){
                    ((StarParticle)particles.get(index)).setParamB(value);
                }
            }
        }catch (final Exception e){
        }
    }

    public void setParticleParamC(int index,float value){
        try{
            if(particles.size()>0){
                // Same dispatch again, calling setParamC, with exceptions discarded.
                if(index == 1){
                    ((BlowBubblesParticle)particles.get(index)).setParamC(value);
                }else if(index == 2){
                    ((BlowBubblesParticle)particles.get(index)).setParamC(value);
                }else if(index == 3){
                    ((BlowBubblesParticle)particles.get(index)).setParamC(value);
                }else if(index == 4){
                    ((BlowBubblesParticle)particles.get(index)).setParamC(value);
                }else if(index == 5){
                    ((FireflyParticle)particles.get(index)).setParamC(value);
                }else if(index == 6){
                    ((GinkgoParticle)particles.get(index)).setParamC(value);
                }else if(index == 7){
                    ((MapleParticle)particles.get(index)).setParamC(value);
                }else if(index == 8){
                    ((GinkgoParticle)particles.get(index)).setParamC(value);
                }else if(index == 9){
                    ((MapleParticle)particles.get(index)).setParamC(value);
                }else if(index == 10){
                    ((PetalParticle)particles.get(index)).setParamC(value);
                }else if(index == 11){
                    ((SakuraParticle)particles.get(index)).setParamC(value);
                }else if(index == 12){
                    ((PetalParticle)particles.get(index)).setParamC(value);
                }else if(index == 13){
                    ((SakuraParticle)particles.get(index)).setParamC(value);
                }else if(index == 14){
                    ((RainParticle)particles.get(index)).setParamC(value);
                }else if(index == 15){
                    ((RainParticle)particles.get(index)).setParamC(value);
                }else if(index == 16){
                    ((RainParticle)particles.get(index)).setParamC(value);
                }else if(index == 17){
                    ((SnowParticle)particles.get(index)).setParamC(value);
                }else if(index == 18){
                    ((SnowflakeParticle)particles.get(index)).setParamC(value);
                }else if(index == 19){
                    ((SnowParticle)particles.get(index)).setParamC(value);
                }else if(index == 20){
                    ((SnowflakeParticle)particles.get(index)).setParamC(value);
                }else if(index == 21){
                    ((StarParticle)particles.get(index)).setParamC(value);
                }else if(index == 22){
                    ((StarParticle)particles.get(index)).setParamC(value);
                }
            }
        }catch (final Exception e){
        }
    }

    /**
     * Only stores the new effect; nothing reloads until requestReload sets needsReload. The
     * resource ids are copied, so later changes to the caller's array do not affect the next load.
     * The static lastHeight changes only when both sizes are non-zero.
     */
    public void setParticleConfig(int index, int[] texs, int lastWidth, int lastHeight) {
        texResIds = new int[texs.length];
        effectType = index;
        if (texs != null){
            System.arraycopy(texs, 0, texResIds, 0, texs.length);
        }
        if (lastWidth != 0 && lastHeight != 0){
            ParticleProgram.lastHeight = lastHeight;
        }
    }

    /**
     * Guarded by sensorRegistered, so unregistering twice, or when nothing was registered, does
     * nothing.
     */
    public void unregisterSensor() {
        if (accelerometer != null && sensorRegistered) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorRegistered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 只处理加速度传感器的数据
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies the three axes into the array that draw hands to sensor-driven particles; the
            // same array is refilled, not replaced.
            sensorValues[0] = event.values[0];
            sensorValues[1] = event.values[1];
            sensorValues[2] = event.values[2];
            return;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
